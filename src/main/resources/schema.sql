-- Schema e dados iniciais. Aplicado na primeira conexao da API; pode rodar de novo sem efeito.

CREATE TABLE IF NOT EXISTS role (id bigserial PRIMARY KEY, name text);
CREATE TABLE IF NOT EXISTS "user" (id bigserial PRIMARY KEY, name text, login text UNIQUE, password text,
    device_token text, in_training boolean DEFAULT false, registration integer, role_fk bigint);
CREATE TABLE IF NOT EXISTS appointed_status (id bigserial PRIMARY KEY, name text);
CREATE TABLE IF NOT EXISTS arrangement_type (id bigserial PRIMARY KEY, name text, duration text);
CREATE TABLE IF NOT EXISTS hotel_unit (id bigserial PRIMARY KEY, name text);
CREATE TABLE IF NOT EXISTS hotel_preferences (id bigint PRIMARY KEY, alert_exit_route_time bigint, alert_cleaning_time bigint);
CREATE TABLE IF NOT EXISTS room (id bigserial PRIMARY KEY, number text UNIQUE, pincode text, hotel_section_fk bigint,
    room_type_fk bigint, cleaning_status text, next_cleaning_type bigint[] DEFAULT '{}', guest_name text,
    guest_last_name text, check_in_date bigint DEFAULT 0, check_out_date bigint DEFAULT 0, house_keeper_status text, note text);
CREATE TABLE IF NOT EXISTS cleaning_ticket (id bigserial PRIMARY KEY, user_fk bigint, room_fk bigint, cleaning_status text,
    appointed_status_fk bigint, inspection boolean DEFAULT false, responsible_release_fk bigint, created_time bigint,
    cleaning_type bigint[] DEFAULT '{}', has_provided_checkout boolean DEFAULT false, checkout_status text,
    sended_pms boolean DEFAULT false, distribution_type text);
CREATE TABLE IF NOT EXISTS cleaning_checklist (id bigserial PRIMARY KEY, name text, arrangement_type_fk bigint);
CREATE TABLE IF NOT EXISTS cleaning_checklist_ticket (id bigserial PRIMARY KEY, cleaning_ticket_fk bigint,
    cleaning_checklist_fk bigint, done boolean DEFAULT false);
CREATE TABLE IF NOT EXISTS clothes_checklist_ticket (id bigserial PRIMARY KEY, cleaning_ticket_fk bigint, item text, quantity integer);
CREATE TABLE IF NOT EXISTS minibar_checklist_ticket (id bigserial PRIMARY KEY, cleaning_ticket_fk bigint, item text, quantity integer);
CREATE TABLE IF NOT EXISTS discrepancy (id bigserial PRIMARY KEY, room_fk bigint, type text, date_time bigint, description text);
CREATE TABLE IF NOT EXISTS exit_route_ticket (id bigserial PRIMARY KEY, user_fk bigint, room_fk bigint, cleaning_ticket_fk bigint,
    status text, date bigint, checked_time bigint);
CREATE TABLE IF NOT EXISTS lost_and_found (id bigserial PRIMARY KEY, item text, room_fk bigint, cleaning_ticket_fk bigint, date bigint);
CREATE TABLE IF NOT EXISTS maintenance_ticket (id bigserial PRIMARY KEY, room_fk bigint, description text, status integer, date bigint);
CREATE TABLE IF NOT EXISTS message (id bigserial PRIMARY KEY, client_id text, user_from_fk bigint, user_to_fk bigint, message text,
    status text, date bigint);
CREATE TABLE IF NOT EXISTS alert (id bigserial PRIMARY KEY, message text, type text, vizualized boolean DEFAULT false, date bigint);
CREATE TABLE IF NOT EXISTS api_access_log (id bigserial PRIMARY KEY, user_fk bigint, url text, imei text, date bigint);
CREATE TABLE IF NOT EXISTS event_tracker (id bigserial PRIMARY KEY, room_fk bigint, room_number text, module text, user_fk bigint,
    description text, system_from text, system_to text, imei text, date bigint);
CREATE TABLE IF NOT EXISTS room_event (id bigserial PRIMARY KEY, room_fk bigint, user_fk bigint, message text,
    appointed_status_fk bigint, date bigint);
CREATE TABLE IF NOT EXISTS device (id bigserial PRIMARY KEY, imei text UNIQUE, name text);
CREATE TABLE IF NOT EXISTS property (name text PRIMARY KEY, value text);
CREATE TABLE IF NOT EXISTS table_version (table_name text PRIMARY KEY, version bigint DEFAULT 1);

INSERT INTO role (id, name) VALUES (1, 'Administrador'), (2, 'Governanta'), (3, 'Camareira') ON CONFLICT DO NOTHING;
-- Administrador (id 0): login admin, senha admin (gravada como MD5, que o login ainda aceita).
INSERT INTO "user" (id, name, login, password, role_fk) VALUES (0, 'Administrador', 'admin', md5('admin'), 1) ON CONFLICT DO NOTHING;
INSERT INTO appointed_status (id, name) VALUES (1, 'Limpo'), (2, 'Limpo com checkout'), (3, 'Ocupado limpo'), (4, 'Sujo'),
    (5, 'Não perturbe'), (6, 'Hóspede recusou limpeza'), (7, 'Bloqueado sujo'), (8, 'Bloqueado manutenção'),
    (9, 'Hóspede não dormiu no quarto'), (10, 'Bagagem leve'), (11, 'Vago sujo'), (12, 'Fora de ordem'), (13, 'Em inspeção')
    ON CONFLICT DO NOTHING;
INSERT INTO arrangement_type (id, name, duration) VALUES (1, 'Checkout', 'UNTIL_REMOVED'), (2, 'Boas-vindas', 'FIRST_CLEANING'),
    (3, 'Troca de enxoval', 'UNTIL_REMOVED') ON CONFLICT DO NOTHING;
INSERT INTO cleaning_checklist (id, name, arrangement_type_fk) VALUES (1, 'Conferir frigobar', 1), (2, 'Conferir cofre', 1),
    (3, 'Deixar kit de boas-vindas', 2), (4, 'Trocar roupa de cama', 3) ON CONFLICT DO NOTHING;
INSERT INTO hotel_unit (id, name) VALUES (1, 'Hotel') ON CONFLICT DO NOTHING;
-- Alertas: rota de saida as 10:00 e rota de limpeza as 14:00 (milissegundos desde a meia-noite).
INSERT INTO hotel_preferences (id, alert_exit_route_time, alert_cleaning_time) VALUES (1, 36000000, 50400000) ON CONFLICT DO NOTHING;
INSERT INTO table_version (table_name) VALUES ('user'), ('room'), ('cleaning_ticket'), ('cleaning_checklist'),
    ('cleaning_checklist_ticket'), ('clothes_checklist_ticket'), ('minibar_checklist_ticket'), ('appointed_status'),
    ('arrangement_type'), ('exit_route_ticket'), ('lost_and_found'), ('maintenance_ticket'), ('discrepancy'), ('message'),
    ('alert'), ('hotel_preferences') ON CONFLICT DO NOTHING;

SELECT setval(pg_get_serial_sequence('role', 'id'), (SELECT max(id) FROM role));
SELECT setval(pg_get_serial_sequence('appointed_status', 'id'), (SELECT max(id) FROM appointed_status));
SELECT setval(pg_get_serial_sequence('arrangement_type', 'id'), (SELECT max(id) FROM arrangement_type));
SELECT setval(pg_get_serial_sequence('cleaning_checklist', 'id'), (SELECT max(id) FROM cleaning_checklist));
SELECT setval(pg_get_serial_sequence('hotel_unit', 'id'), (SELECT max(id) FROM hotel_unit));

-- Ocupacao de cada quarto por dia (date: meia-noite do dia). dumped: a linha veio do dump da virada do dia.
CREATE TABLE IF NOT EXISTS occupation (id bigserial PRIMARY KEY, room_fk bigint, room_number text, date bigint,
    guest_name text, guest_last_name text, check_in_date bigint, check_out_date bigint, occupied boolean,
    dumped boolean DEFAULT false, UNIQUE (room_fk, date));
-- Checkouts previstos de cada dia (date: meia-noite do dia), gravados uma vez por data.
CREATE TABLE IF NOT EXISTS checkout (id bigserial PRIMARY KEY, room_fk bigint, room_number text, date bigint,
    guest_name text, guest_last_name text, check_out_date bigint);
