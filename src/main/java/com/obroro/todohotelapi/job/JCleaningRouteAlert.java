package com.obroro.todohotelapi.job;

import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.model.message.JNotification;
import com.obroro.todohotelmodel.firebase.JFirebase;
import com.obroro.todohotelmodel.model.JServiceLocator;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Job para enviar mensagem às tablets de camareiras alertando sobre a rota de
 * limpeza.
 */
public class JCleaningRouteAlert implements Job {
    
    /**
     * Envia mensagem às camareiras informando sobre a rota de limpeza
     *
     * @param jec Contexto passado pelo job scheduler. Não utilizado.
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            // No click action is set, unlike the exit route alert, so the notification carries
            // only title and text.
            JNotification notification = new JNotification(
                    "Rota de Limpeza",
                    "Está na hora de verificar os quartos com hóspede."
            );
            
            // tracks notification event
            JServiceLocator.getEventTrackerService().createOnBackendBySystem(
                    null, EModule.TRANSMISSION,
                    "Preparando para enviar notificação de 'verificação de quartos com hóspedes' para todas as camareiras... ",
                    ESystem.BACKEND, ESystem.FIREBASE, null
            );
            
            // The event is tracked before sending, so it is recorded even if the Firebase send
            // throws. That failure is rethrown as JobExecutionException.
            new JFirebase.RoomMaid()
                    .send(notification, null);
        } catch (Exception ex) {
            throw new JobExecutionException(ex);
        }
    }
}
