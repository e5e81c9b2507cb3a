package com.brirolin.module.message.query;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through server messages in large requests, keeps only the items that pass a client-side
 * filter, and hands them out in display-sized batches. Server pages are fetched until a batch is
 * full or the server has nothing more; the rest stays buffered for the next call.
 */
public final class FilteredMessagePager<T> {

    public static final int SERVER_LIMIT = 500;
    public static final int DISPLAY_SIZE = 30;

    /** Fetches one server page (1-based) of at most serverLimit items. */
    public interface PageFetcher<T> {
        Observable<Batch<T>> fetch(int serverPage, int serverLimit) throws Exception;
    }

    /** One server page: its items and whether the server has further pages. */
    public static final class Batch<T> {
        public final List<T> items;
        public final boolean hasMore;

        public Batch(List<T> items, boolean hasMore) {
            this.items = items == null ? Collections.emptyList() : items;
            this.hasMore = hasMore;
        }
    }

    /** What one request brought: failed requests have no counts. */
    public static final class BatchStats {
        public final int page;
        public final int requestedLimit;
        public final boolean success;
        public final int received;
        public final int accepted;

        BatchStats(int page, int requestedLimit, boolean success, int received, int accepted) {
            this.page = page;
            this.requestedLimit = requestedLimit;
            this.success = success;
            this.received = received;
            this.accepted = accepted;
        }
    }

    private final PageFetcher<T> fetcher;
    private final Predicate<T> filter;
    private final int serverLimit;
    private final int displaySize;

    private final List<T> buffer = new ArrayList<>();
    private final List<BatchStats> batchStats = new ArrayList<>();
    private int nextServerPage = 1;
    private boolean serverHasMore = true;
    private int requestCount;
    private int fetchedPages;
    private int failedRequestCount;
    private int totalReceived;
    private int totalAccepted;

    public FilteredMessagePager(PageFetcher<T> fetcher, Predicate<T> filter) {
        this(fetcher, filter, SERVER_LIMIT, DISPLAY_SIZE);
    }

    public FilteredMessagePager(PageFetcher<T> fetcher, Predicate<T> filter, int serverLimit, int displaySize) {
        this.fetcher = fetcher;
        this.filter = filter;
        this.serverLimit = serverLimit;
        this.displaySize = displaySize;
    }

    /**
     * Emits the next display batch. A failed request leaves the server page where it was, so the
     * next call asks for the same page again.
     */
    public Observable<List<T>> next() {
        synchronized (this) {
            if (buffer.size() >= displaySize || !serverHasMore) {
                return Observable.just(takeBatch());
            }
        }
        final int page;
        synchronized (this) {
            page = nextServerPage;
            requestCount++;
        }
        Observable<Batch<T>> request;
        try {
            request = fetcher.fetch(page, serverLimit);
        } catch (Exception e) {
            request = Observable.error(e);
        }
        return request
                .doOnError(error -> onFailed(page))
                .flatMap(batch -> {
                    onFetched(page, batch);
                    return next();
                });
    }

    private synchronized void onFailed(int page) {
        failedRequestCount++;
        batchStats.add(new BatchStats(page, serverLimit, false, 0, 0));
    }

    private synchronized void onFetched(int page, Batch<T> batch) throws Exception {
        int accepted = 0;
        for (T item : batch.items) {
            if (item != null && filter.test(item)) {
                buffer.add(item);
                accepted++;
            }
        }
        fetchedPages++;
        totalReceived += batch.items.size();
        totalAccepted += accepted;
        batchStats.add(new BatchStats(page, serverLimit, true, batch.items.size(), accepted));
        nextServerPage = page + 1;
        serverHasMore = batch.hasMore;
    }

    private synchronized List<T> takeBatch() {
        int count = Math.min(displaySize, buffer.size());
        List<T> out = new ArrayList<>(buffer.subList(0, count));
        buffer.subList(0, count).clear();
        return out;
    }

    /**
     * Whether the server has a page after this one. Page counts win over item counts, the next
     * marker over a full page.
     */
    public static boolean serverHasMore(int serverItemCount, int page, int pageSize, int next,
                                        int totalPages, int totalItems) {
        if (totalPages > 0) {
            return page < totalPages;
        }
        if (totalItems > 0) {
            return (long) page * pageSize < totalItems;
        }
        if (next > 0) {
            return next > page;
        }
        return serverItemCount >= pageSize;
    }

    public synchronized boolean hasMore() {
        return !buffer.isEmpty() || serverHasMore;
    }

    public synchronized boolean hasMoreOnServer() {
        return serverHasMore;
    }

    public synchronized int getRequestCount() {
        return requestCount;
    }

    public synchronized int getFetchedPages() {
        return fetchedPages;
    }

    public synchronized int getFailedRequestCount() {
        return failedRequestCount;
    }

    public synchronized int getTotalReceived() {
        return totalReceived;
    }

    public synchronized int getTotalAccepted() {
        return totalAccepted;
    }

    public synchronized int getTotalFiltered() {
        return totalReceived - totalAccepted;
    }

    public synchronized int getBufferedCount() {
        return buffer.size();
    }

    public synchronized List<BatchStats> getBatchStats() {
        return new ArrayList<>(batchStats);
    }
}
