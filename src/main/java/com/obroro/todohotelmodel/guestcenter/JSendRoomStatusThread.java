/*
 * A lazily created singleton holds a concurrent queue and a one-thread executor. getInstance adds
 * tickets, and sendTicketsAsync submits run. run drains the queue until it is empty, sends each
 * status and then marks the stored cleaning ticket as sent.
 */
package com.obroro.todohotelmodel.guestcenter;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.JCleaningTicketService;

import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Fila de envio dos status de quarto para o Guest Center, fora da thread de quem chama. Uma unica fila e uma unica
 * thread de envio, na ordem em que os status chegaram. Um status que falha sai da fila e fica como nao enviado (o
 * JSendRoomStatusJob volta a enfileirar os tickets de limpeza nao enviados); um ticket sem apontamento nao tem
 * status a enviar e e deixado como esta.
 */
public class JSendRoomStatusThread implements Runnable {

    private static final Logger LOG = Logger.getLogger(JSendRoomStatusThread.class);
    /**
     * Created and read only inside the synchronized getInstance.
     */
    private static JSendRoomStatusThread instance;

    private final Queue<JGuestCenterTicket> queue = new ConcurrentLinkedQueue<>();
    /**
     * One thread keeps sends in order and never overlaps two runs. Extra submissions wait their
     * turn and then find the queue already drained.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "envio-status-guest-center");
        // Daemon, so it does not keep the JVM alive; tickets still queued at exit are lost.
        thread.setDaemon(true);
        return thread;
    });

    private JSendRoomStatusThread() {
    }

    public static synchronized JSendRoomStatusThread getInstance(List<JGuestCenterTicket> tickets) {
        if (instance == null) {
            instance = new JSendRoomStatusThread();
        }
        // Adding alone sends nothing: the tickets wait until sendTicketsAsync submits a run.
        instance.queue.addAll(tickets);
        return instance;
    }

    public static void sendTicketsAsync() {
        // The empty list only fetches or creates the instance.
        JSendRoomStatusThread thread = getInstance(Collections.<JGuestCenterTicket>emptyList());
        thread.sender.execute(thread);
    }

    @Override
    public void run() {
        JGuestCenter guestCenter = new JGuestCenter();
        JCleaningTicketService cleaningTicketService = JServiceLocator.getCleaningTicketService();
        // Tickets added while this loop runs are picked up before it ends, since poll is checked
        // on each turn.
        for (JGuestCenterTicket ticket; (ticket = queue.poll()) != null; ) {
            if (ticket.getStatusId() == null) {
                // A skipped ticket is already removed from the queue.
                continue;
            }
            try {
                guestCenter.sendRoomStatus(ticket);
                LOG.info("Status do quarto " + ticket.getRoomNumber() + " enviado para o Guest Center.");
                if (ticket.getCleaningTicket() != null) {
                    // Lido de novo: so a marca de enviado muda, o resto fica como esta gravado agora.
                    JCleaningTicket stored = cleaningTicketService.readById(ticket.getCleaningTicket().getId());
                    // A ticket deleted in the meantime is simply not marked.
                    if (stored != null) {
                        stored.setSendedPms(true);
                        cleaningTicketService.update(stored);
                    }
                }
            } catch (Exception ex) {
                // The failed ticket is not put back in the queue; the loop goes on with the next
                // one.
                LOG.error("Falha ao enviar o status do quarto " + ticket.getRoomNumber() + " para o Guest Center.", ex);
            }
        }
    }
}
