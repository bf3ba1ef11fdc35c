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
 * saida de hóspedes.
 */
public class JExitRouteAlert implements Job {
    
    /**
     * Envia mensagem às camareiras informando sobre a rota de saida de hóspedes
     *
     * @param jec Contexto passado pelo job scheduler. Não utilizado.
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        try {
            // The EXIT_ROUTE_ACTION click action set below is what sets this alert apart from the
            // cleaning-route alert. Changing that string changes what the receiving devices get.
            JNotification notification = new JNotification(
                    "Saída de Hóspedes",
                    "Está na hora de verificar os quartos com checkout para hoje."
            );
            
            // define the click action of the notification
            notification.setClickAction("EXIT_ROUTE_ACTION");
            
            // tracks notification event
            JServiceLocator.getEventTrackerService().createOnBackendBySystem(
                    null, EModule.TRANSMISSION,
                    "Preparando para enviar notificação de 'verificação de quartos com check-out " +
                            "previstos para hoje' para todas as camareiras... ",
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
