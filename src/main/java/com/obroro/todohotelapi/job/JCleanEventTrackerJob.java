/*
 * Quartz job that asks the event tracker service to delete old events; that service decides what
 * counts as old. Errors are logged and not rethrown, so the scheduler never sees this job fail.
 */
package com.obroro.todohotelapi.job;

import com.obroro.todohotelmodel.model.JServiceLocator;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class JCleanEventTrackerJob implements Job {
    
    private final Logger log = Logger.getLogger(JCleanEventTrackerJob.class);
    
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        deleteOldEvents();
    }
    
    private void deleteOldEvents() {
        try {
            JServiceLocator.getEventTrackerService().deleteOldEvents();
            log.info("Eventos antigos que foram rastreados foram deletados.");
        } catch (Exception ex) {
            // The exception is passed to the logger so the stack trace is kept, since nothing is
            // rethrown.
            log.error("Erro ao deletar eventos antigos que foram rastreados.", ex);
        }
    }
}
