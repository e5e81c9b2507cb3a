package com.brirolin.module.message.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FilteredMessagePagerTest {

    private static List<Integer> range(int from, int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(from + i);
        }
        return list;
    }

    @Test
    public void fillsBatchesAcrossServerPagesAndKeepsTheRest() {
        List<Integer> pages = new ArrayList<>();
        // Server pages of 10 items; only even numbers pass; three pages in all.
        FilteredMessagePager<Integer> pager = new FilteredMessagePager<>((page, limit) -> {
            pages.add(page);
            return Observable.just(new FilteredMessagePager.Batch<>(range((page - 1) * 10, 10), page < 3));
        }, n -> n % 2 == 0, 10, 4);

        assertEquals(Arrays.asList(0, 2, 4, 6), pager.next().blockingFirst());
        assertEquals(Arrays.asList(1), pages);
        assertEquals(1, pager.getBufferedCount());
        assertEquals(Arrays.asList(8, 10, 12, 14), pager.next().blockingFirst());
        assertEquals(Arrays.asList(16, 18, 20, 22), pager.next().blockingFirst());
        assertEquals(Arrays.asList(24, 26, 28), pager.next().blockingFirst());
        assertFalse(pager.hasMore());
        assertEquals(30, pager.getTotalReceived());
        assertEquals(15, pager.getTotalFiltered());
        assertEquals(3, pager.getFetchedPages());
    }

    @Test
    public void failedRequestIsCountedAndTheSamePageIsAskedAgain() {
        List<Integer> pages = new ArrayList<>();
        boolean[] failed = {false};
        FilteredMessagePager<Integer> pager = new FilteredMessagePager<>((page, limit) -> {
            pages.add(page);
            if (!failed[0]) {
                failed[0] = true;
                return Observable.error(new IllegalStateException("down"));
            }
            return Observable.just(new FilteredMessagePager.Batch<>(range(0, 3), false));
        }, n -> true, 10, 4);

        assertTrue(pager.next().test().assertError(IllegalStateException.class) != null);
        assertEquals(Arrays.asList(0, 1, 2), pager.next().blockingFirst());
        assertEquals(Arrays.asList(1, 1), pages);
        assertEquals(2, pager.getRequestCount());
        assertEquals(1, pager.getFailedRequestCount());
        assertFalse(pager.getBatchStats().get(0).success);
    }

    @Test
    public void serverHasMorePrefersPageCountsThenItemCounts() {
        assertTrue(FilteredMessagePager.serverHasMore(500, 1, 500, 0, 3, 0));
        assertFalse(FilteredMessagePager.serverHasMore(500, 3, 500, 0, 3, 0));
        assertFalse(FilteredMessagePager.serverHasMore(500, 2, 500, 0, 0, 1000));
        assertTrue(FilteredMessagePager.serverHasMore(500, 1, 500, 0, 0, 0));
        assertFalse(FilteredMessagePager.serverHasMore(20, 1, 500, 0, 0, 0));
    }
}
