/*
 * Checks the pre-ordering times of branch 102 and how a slot's capacity is used up as orders book
 * and confirm it. getPreOrderingTimes returns one session per date, each with its time slots, and
 * slot finds a slot by id across all sessions. The booking sequence depends on its order: a
 * repeated booking by the same order takes no second place, and once both places are held no other
 * order can book or confirm.
 */
package com.selnenix.core;

import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.service.api.v2.PreOrderingService;

import org.junit.BeforeClass;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sessions of time slots, booking and confirming a slot up to its capacity. */
public class PreOrderingTest {
    @BeforeClass
    public static void start() throws Exception {
        StubServer.startShared();
    }

    private static PreOrderTimeSlot slot(List<PreOrderSession> sessions, int id) {
        // get() throws NoSuchElementException when no session has a slot with that id.
        return sessions.stream().flatMap(x -> x.getPreOrderTimeSlots().stream()).filter(x -> x.getId() == id).findFirst().get();
    }

    @Test
    public void slotsBookedAndConfirmedUpToCapacity() throws Exception {
        PreOrderingService s = new PreOrderingService();
        List<PreOrderSession> delivery = (List<PreOrderSession>) s.getPreOrderingTimes(102, "en", "DELIVERY");
        // Tomorrow is computed in Europe/London, so the expected session dates don't depend on the
        // zone of the machine running the test.
        LocalDate tomorrow = LocalDate.now(ZoneId.of("Europe/London")).plusDays(1);
        // Delivery sessions are expected for tomorrow and the day after, in that order.
        assertEquals(Arrays.asList(tomorrow.toString(), tomorrow.plusDays(1).toString()), delivery.stream().map(PreOrderSession::getDate).collect(Collectors.toList()));
        assertEquals(Arrays.asList(501, 502, 503), delivery.get(0).getPreOrderTimeSlots().stream().map(PreOrderTimeSlot::getId).collect(Collectors.toList()));
        assertFalse(slot(delivery, 503).getAvailable());

        PreOrderTimeSlot lunch = slot((List<PreOrderSession>) s.getPreOrderingTimes(102, "en", "COLLECTION"), 511);
        // Worked example: 2 places. 81001 books (twice, still one place) and 81002 confirms the
        // second. 81003 is then refused both ways, while 81001 can still confirm its own booking,
        // and remaining ends at 0.
        assertEquals(2, (int) lunch.getRemaining());
        assertTrue(s.bookPreOrderTimeSlot(81001, lunch));
        assertTrue(s.bookPreOrderTimeSlot(81001, lunch));
        assertTrue(s.confirmPreOrderTimeSlot(81002, lunch));
        assertFalse(s.bookPreOrderTimeSlot(81003, lunch));
        assertFalse(s.confirmPreOrderTimeSlot(81003, lunch));
        assertTrue(s.confirmPreOrderTimeSlot(81001, lunch));
        PreOrderTimeSlot full = slot((List<PreOrderSession>) s.getPreOrderingTimes(102, "en", "COLLECTION"), 511);
        assertEquals(0, (int) full.getRemaining());
        assertFalse(full.getAvailable());
    }
}
