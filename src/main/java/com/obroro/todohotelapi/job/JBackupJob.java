/*
 * Quartz job that runs three steps in order: a database dump built from the stored properties, an
 * occupation dump, and saving the day's expected checkouts. The occupation dump is skipped when
 * the service reports one already exists for the current instant. An exception from the first two
 * steps stops the job and is rethrown as JobExecutionException. dumpCheckouts catches and logs its
 * own errors, so a failure there never fails the job.
 */
package com.obroro.todohotelapi.job;

import com.obroro.todohotelcommons.model.property.JProperties;
import com.obroro.todohotelcommons.util.JBackup;
import com.obroro.todohotelmodel.model.JServiceLocator;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Quartz Job Class para Backups
 *
 */
public class JBackupJob implements Job {
    
    static final Logger log = Logger.getLogger(JBackupJob.class);
    
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            // dump
            dumpDatabase();
            
            // occupation
            if(!JServiceLocator.getOccupationService().hasDumpForDate(System.currentTimeMillis())){
                JServiceLocator.getOccupationService().dumpOccupation();
                log.info("Dump da ocupação realizado (" + new LocalDate().toString() + ")");
            }else{
                log.info("Já existe dump para " + new LocalDate().toString());
            }
            
            // dump checkouts
            dumpCheckouts();
        } catch (Exception ex) {
            throw new JobExecutionException(ex);
        }
    }
    
    /**
     * Public and static, so the dump can be run outside the scheduler; props come from the
     * property service on every call.
     */
    public static void dumpDatabase() {
        log.info("Criando dump da base de dados");
        // properties
        JProperties props = JServiceLocator.getPropertyService().readAllProperties();
        // cria dump
        new JBackup(props,"postgres").doBackup();
    }
    
    public static void dumpCheckouts() {
        log.info("Salvando checkouts previstos no dia");
        // save
        try {
            // LocalDate.now() uses the default time zone, so the saved checkouts are for the
            // server's current day.
            JServiceLocator.getCheckoutService().saveProvidedCheckouts(LocalDate.now());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        
    }
}
