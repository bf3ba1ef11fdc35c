/*
 * Holds a user account with login, credentials, device token, photo, training flag, optional
 * registration number and role.
 */
package com.obroro.todohotelcommons.model;

public class JUser {

    private Long id;
    private String name;
    private String login;
    private String password;
    private String deviceToken;
    private String photo;
    private boolean inTraining;
    private Integer registration;
    private JRole role;

    public JUser() {
    }

    /**
     * This builds a reference by id alone, with every other field null or false.
     */
    public JUser(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * @param photo a foto em base64; nao e gravada no banco.
     */
    public void setPhoto(String photo) {
        // The value is a base64 string.
        this.photo = photo;
    }

    public boolean isInTraining() {
        return inTraining;
    }

    public JRole getRole() {
        return role;
    }

    /**
     * @return a matricula com zeros a esquerda ate o numero de digitos pedido ("0042"), ou null sem matricula.
     */
    public String getRegistration(int digits) {
        // A registration longer than the width is not cut. With digits 4, 42 gives "0042" and
        // 12345 stays "12345". Null registration gives null.
        return registration == null ? null : String.format("%0" + digits + "d", registration);
    }
}
