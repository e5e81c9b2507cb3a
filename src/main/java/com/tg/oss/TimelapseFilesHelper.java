/*
 * Turns a list of timelapse recording paths, each carrying a start timestamp and a duration in
 * seconds, into a time-ordered playlist, and finds the file that covers a target UTC time.
 * applyToCloudDataSource checks the tag and list with isExplicitFilesEvent, sorts them through
 * getOrderedFiles, then writes tag and files into an arbitrary object by reflection, preferring a
 * matching public setter and falling back to a declared field. findMatchedFile sorts the input,
 * parses each entry again with parseFileInfo, and tries an exact window, then a tolerance window,
 * then an event-range fallback. Two volatile static thresholds, shared by every caller, drive the
 * tolerance match and the frame-drop checks used around seeking.
 */
package com.tg.oss;

import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every method and nested type is static.
 */
public final class TimelapseFilesHelper {

    public static final String LOG_TAG = "TimelapseFilesHelper";

    public static final String TRACE_PREFIX = "[timelapse-files]";

    public static final String TIMELAPSE_TAG = "timelapse";

    /**
     * Mirrors group 1 of FILE_NAME_PATTERN, so a tail such as "13/07-42" is read as 13:07:42 on
     * the encoded day, in the time zone given to parseFileInfo.
     */
    public static final String TIMESTAMP_PATTERN = "yyyy/MM/dd/HH/mm-ss";

    /**
     * Group 1 is the timestamp and group 2 the duration in seconds; only the end is anchored and
     * matching uses find(), so any directory prefix is accepted, e.g.
     * "cam/<year>/<month>/<day>/13/07-42-60.data" starts at 13:07:42 and lasts 60 s.
     */
    public static final Pattern FILE_NAME_PATTERN =
            Pattern.compile("(\\d{4}/\\d{2}/\\d{2}/\\d{2}/\\d{2}-\\d{2})-(\\d+)\\.data$");

    /**
     * seek 前丢帧及文件时间窗口容差匹配的容忍阈值。
     * 默认 3 秒；设为 0 表示关闭。
     */
    public static final long DEFAULT_TOLERANCE_MS = 3000L;

    /**
     * Volatile so a value set on one thread is seen by readers on others; read both by the
     * tolerance step of findMatchedFile and by shouldDropFrameBeforeSeek, and clamped to at least
     * 0 only when written through the setter.
     */
    public static volatile long dropFrameBeforeSeekToleranceMs = DEFAULT_TOLERANCE_MS;

    /**
     * I 帧预读的丢弃阈值，默认 5 秒。
     */
    public static volatile long iFrameBeforeSeekToleranceMs = 5000L;

    /**
     * Parses file timestamps in the device's default time zone.
     */
    public static void applyToCloudDataSource(
            Object cloudDataSource,
            String tag,
            List<String> files
    ) {
        applyToCloudDataSource(cloudDataSource, tag, files, TimeZone.getDefault());
    }

    /**
     * Does nothing unless the tag is exactly "timelapse" and the list is non-empty; tag is written
     * before files, and since setValue swallows failures the tag can end up set while the files
     * are not.
     */
    public static void applyToCloudDataSource(
            Object cloudDataSource,
            String tag,
            List<String> files,
            TimeZone timeZone
    ) {
        // Returning here keeps setValue from calling getClass() on null and logging two failures.
        if (cloudDataSource == null) {
            return;
        }

        if (shouldUseExplicitFiles(tag, files)) {
            ArrayList<String> orderedFiles = getOrderedFiles(files, timeZone);

            // When no entry parses, the caller's original list is passed through unsorted, so the
            // data source still receives files rather than an empty list.
            ArrayList<String> finalFiles = orderedFiles.isEmpty()
                    ? new ArrayList<>(files)
                    : orderedFiles;

            setValue(
                    cloudDataSource,
                    "setTag",
                    "tag",
                    tag
            );

            setValue(
                    cloudDataSource,
                    "setFiles",
                    "files",
                    finalFiles
            );
        }
    }

    /**
     * 排序且过滤无效文件。
     */
    public static ArrayList<String> getOrderedFiles(
            List<String> files,
            TimeZone timeZone
    ) {
        // Each path is parsed once; unparsable ones are logged and dropped, so the result can be
        // shorter than the input.
        ArrayList<ParsedFileInfo> parsedFiles = new ArrayList<>();

        // A null list yields a new empty list, never null.
        if (files == null) {
            return new ArrayList<>();
        }

        for (String file : files) {
            ParsedFileInfo parsedFileInfo = parseFileInfo(file, timeZone);

            if (parsedFileInfo != null) {
                parsedFiles.add(parsedFileInfo);
            } else {
                TGLog.w(LOG_TAG, "[getOrderedFiles] skip invalid file=" + file);
            }
        }

        // Collections.sort is stable, so entries with the same start time keep their input order
        // and duplicates are kept; only the start time is compared, not the duration.
        Collections.sort(
                parsedFiles,
                Comparator.comparingLong(ParsedFileInfo::getStartTimeMs)
        );

        ArrayList<String> result = new ArrayList<>();

        for (ParsedFileInfo parsedFileInfo : parsedFiles) {
            // Stores the path exactly as passed in, untrimmed, because parseFileInfo trims only
            // for matching.
            result.add(parsedFileInfo.getRelativeFilePath());
        }

        return result;
    }

    /**
     * 以文件起始时间作为任务 ID，解析失败返回 0。
     */
    public static long buildExplicitTaskId(
            String relativePath,
            TimeZone timeZone
    ) {
        // The ID is the start time in epoch milliseconds, so two files starting in the same second
        // share an ID; 0 marks an unparsable path.
        ParsedFileInfo parsedFileInfo =
                parseFileInfo(relativePath, timeZone);

        if (parsedFileInfo == null) {
            return 0L;
        }

        return parsedFileInfo.getStartTimeMs();
    }

    /**
     * Same decision as isExplicitFilesEvent plus a debug trace, where filesSize -1 stands for a
     * null list.
     */
    public static boolean shouldUseExplicitFiles(
            String tag,
            List<String> files
    ) {
        boolean result =
                isExplicitFilesEvent(tag, files);

        trace(
                "TimelapseFilesHelper",
                "[shouldUseExplicitFiles] tag="
                        + tag
                        + ", filesSize="
                        + (files == null
                        ? -1
                        : files.size())
                        + ", useExplicitFiles="
                        + result
        );

        return result;
    }

    /**
     * Explicit timelapse lists select TIMELAPSE_FILES; everything else, including a null or empty
     * list, selects TIME_SLICE_5S.
     */
    public static DownloadMode resolveDownloadMode(
            String tag,
            List<String> files
    ) {
        boolean useExplicitFiles =
                isExplicitFilesEvent(tag, files);

        DownloadMode downloadMode =
                useExplicitFiles
                        ? DownloadMode.TIMELAPSE_FILES
                        : DownloadMode.TIME_SLICE_5S;

        trace(
                "TimelapseFilesHelper",
                "[resolveDownloadMode] tag="
                        + tag
                        + ", filesSize="
                        + (files == null
                        ? -1
                        : files.size())
                        + ", downloadMode="
                        + downloadMode
        );

        return downloadMode;
    }

    /**
     * With size 3, index 1 gives 2 and index 2 gives -1; index -1 gives 0, so a caller with no
     * current file starts at the first.
     */
    public static int getNextFileIndex(
            int currentFileIndex,
            List<String> orderedFiles
    ) {
        if (orderedFiles == null
                || orderedFiles.isEmpty()) {
            return -1;
        }

        int nextIndex =
                currentFileIndex + 1;

        if (nextIndex < orderedFiles.size()) {
            return nextIndex;
        }

        return -1;
    }

    /**
     * 在文件列表中寻找包含 targetUtcMs 的文件。
     */
    public static MatchResult findMatchedFile(
            long targetUtcMs,
            List<String> files,
            TimeZone timeZone
    ) {
        // Zero event bounds make hasEventInfo false, so tolerance matching is always allowed when
        // the threshold is above 0 and the event-tail fallback never runs.
        return findMatchedFile(targetUtcMs, files, timeZone, 0L, 0L);
    }

    public static MatchResult findMatchedFile(
            long targetUtcMs,
            List<String> files,
            TimeZone timeZone,
            long eventStartTimeMs,
            long eventEndTimeMs
    ) {
        // Indices in the result refer to this sorted list, which is also stored in the
        // MatchResult, so callers must index that list rather than their input.
        ArrayList<String> orderedFiles =
                getOrderedFiles(files, timeZone);

        trace(
                "TimelapseFilesHelper",
                "[findMatchedFile] targetTimeMs="
                        + targetUtcMs
                        + ", orderedFiles="
                        + orderedFiles
        );

        // Every result carries TIMELAPSE_FILES; unmatched results use index -1 and a null path.
        if (orderedFiles.isEmpty()) {
            trace(
                    "TimelapseFilesHelper",
                    "[findMatchedFile] no valid files"
            );

            return new MatchResult(
                    DownloadMode.TIMELAPSE_FILES,
                    false,
                    -1,
                    null,
                    orderedFiles,
                    "no-valid-files"
            );
        }

        // Step 1: 精确时间窗口匹配（硬边界）
        for (int i = 0; i < orderedFiles.size(); i++) {
            ParsedFileInfo parsedFileInfo =
                    parseFileInfo(
                            orderedFiles.get(i),
                            timeZone
                    );

            if (parsedFileInfo == null) {
                continue;
            }

            trace(
                    "TimelapseFilesHelper",
                    "[findMatchedFile] check index="
                            + i
                            + ", file="
                            + parsedFileInfo.getRelativeFilePath()
                            + ", startTimeMs="
                            + parsedFileInfo.getStartTimeMs()
                            + ", endTimeMs="
                            + parsedFileInfo.getEndTimeMs()
            );

            // Window is half-open: a file starting 13:07:42 with 60 s covers up to but not
            // including 13:08:42, so a boundary instant goes to the next adjacent file; with
            // overlaps the earliest-starting file wins because the scan is ascending.
            if (parsedFileInfo.getStartTimeMs() <= targetUtcMs
                    && targetUtcMs <
                    parsedFileInfo.getEndTimeMs()) {
                trace(
                        "TimelapseFilesHelper",
                        "[findMatchedFile] matched index="
                                + i
                                + ", file="
                                + parsedFileInfo.getRelativeFilePath()
                );

                return new MatchResult(
                        DownloadMode.TIMELAPSE_FILES,
                        true,
                        i,
                        parsedFileInfo.getRelativeFilePath(),
                        orderedFiles,
                        "matched"
                );
            }
        }

        // Step 1.5: 容差匹配（目标时间轻微超出文件末端时，仍匹配到该文件）
        long toleranceMs =
                getDropFrameBeforeSeekToleranceMs();

        // Event bounds count as present only when the start is positive.
        boolean hasEventInfo =
                eventStartTimeMs > 0L;

        // Inverted bounds (end before start) are treated as having no usable range.
        boolean canUseEventTailForFullEps =
                hasEventInfo
                        && eventEndTimeMs
                        >= eventStartTimeMs;

        // True when bounds are absent or inverted, otherwise only when the target lies in
        // [eventStart, eventEnd); equal start and end give an empty range, so tolerance is
        // refused.
        boolean isTargetInEventFirstHalf =
                !canUseEventTailForFullEps
                        || (
                        eventStartTimeMs
                                <= targetUtcMs
                                && targetUtcMs
                                <
                                eventEndTimeMs
                );

        // A threshold of 0 turns this step off entirely.
        boolean allowToleranceMatch =
                toleranceMs > 0L
                        && isTargetInEventFirstHalf;

        if (allowToleranceMatch) {
            // Scans backwards so the latest-starting file within reach wins; any file with start
            // <= target < end would already have matched above, so here the target is at or past
            // the end and deltaMs is never negative. Example: end 13:08:42 and tolerance 3000
            // accept a target up to 13:08:45 inclusive.
            for (int i = orderedFiles.size() - 1; i >= 0; i--) {
                ParsedFileInfo parsedFileInfo =
                        parseFileInfo(
                                orderedFiles.get(i),
                                timeZone
                        );

                if (parsedFileInfo == null) {
                    continue;
                }

                if (parsedFileInfo.getStartTimeMs() <= targetUtcMs
                        && targetUtcMs
                        <=
                        parsedFileInfo.getEndTimeMs()
                        + toleranceMs) {
                    trace(
                            "TimelapseFilesHelper",
                            "[findMatchedFile] matched by tolerance index="
                                    + i
                                    + ", file="
                                    + parsedFileInfo.getRelativeFilePath()
                                    + ", toleranceMs="
                                    + toleranceMs
                                    + ", deltaMs="
                                    + (
                                    targetUtcMs
                                            -
                                            parsedFileInfo.getEndTimeMs()
                            )
                    );

                    return new MatchResult(
                            DownloadMode.TIMELAPSE_FILES,
                            true,
                            i,
                            parsedFileInfo.getRelativeFilePath(),
                            orderedFiles,
                            "matched-by-tolerance"
                    );
                }
            }
        } else if (toleranceMs > 0L) {
            trace(
                    "TimelapseFilesHelper",
                    "[findMatchedFile] skip tolerance targetTimeMs="
                            + targetUtcMs
                            + ", eventStartTimeMs="
                            + eventStartTimeMs
                            + ", eventEndTimeMs="
                            + eventEndTimeMs
            );
        }

        // Step 2: 目标时间落在事件区间内时，回落到最后一个有效文件
        if (hasEventInfo) {
            // Unlike the tolerance check, this requires the end to be strictly after the start.
            boolean targetInEvent =
                    eventEndTimeMs > eventStartTimeMs
                            && eventStartTimeMs <= targetUtcMs
                            && targetUtcMs < eventEndTimeMs;

            if (targetInEvent) {
                ParsedFileInfo lastParsedFileInfo = null;

                // Returns the first parsable entry from the end, that is the latest-starting file,
                // however far the target is from it; deltaMs is negative when the target precedes
                // that file's window.
                for (int i = orderedFiles.size() - 1; i >= 0; i--) {
                    ParsedFileInfo parsedFileInfo =
                            parseFileInfo(
                                    orderedFiles.get(i),
                                    timeZone
                            );

                    if (parsedFileInfo == null) {
                        continue;
                    }

                    long tailDeltaMs =
                            targetUtcMs
                                    - parsedFileInfo.getEndTimeMs();

                    trace(
                            "TimelapseFilesHelper",
                            "[findMatchedFile] matched by event tail index="
                                    + i
                                    + ", file="
                                    + parsedFileInfo.getRelativeFilePath()
                                    + ", eventStartTimeMs="
                                    + eventStartTimeMs
                                    + ", eventEndTimeMs="
                                    + eventEndTimeMs
                                    + ", deltaMs="
                                    + tailDeltaMs
                    );

                    return new MatchResult(
                            DownloadMode.TIMELAPSE_FILES,
                            true,

                            i,

                            parsedFileInfo
                                    .getRelativeFilePath(),

                            orderedFiles,

                            "matched-by-event-tail"
                    );
                }

                // Reached only when no entry in the sorted list parses again.
                trace(
                        "TimelapseFilesHelper",
                        "[findMatchedFile] event tail matched but no valid parsed file, lastParsedFileInfo="
                                + lastParsedFileInfo
                );
            }
        }

        trace(
                "TimelapseFilesHelper",
                "[findMatchedFile] no file matched targetTimeMs="
                        + targetUtcMs
        );

        // Also reached when event info is present but the target lies outside the event range.
        return new MatchResult(
                DownloadMode.TIMELAPSE_FILES,
                false,
                -1,
                null,
                orderedFiles,
                "target-not-in-any-file-window"
        );
    }

    /**
     * Returns null for a null or empty path, a path not matching FILE_NAME_PATTERN, or a timestamp
     * or duration that fails to parse; both failure cases are logged.
     */
    public static ParsedFileInfo parseFileInfo(
            String relativePath,
            TimeZone timeZone
    ) {
        if (TextUtils.isEmpty(relativePath)) {
            return null;
        }

        Matcher matcher =
                FILE_NAME_PATTERN.matcher(
                        relativePath.trim()
                );

        if (!matcher.find()) {
            TGLog.w(
                    LOG_TAG,
                    "[parseFileInfo] invalid pattern file="
                            + relativePath
            );

            return null;
        }

        String timestampText =
                matcher.group(1);

        String durationText =
                matcher.group(2);

        try {
            // Long.parseLong throws NumberFormatException for a digit run too long for a long,
            // which the catch below turns into null.
            long durationSeconds =
                    Long.parseLong(durationText);

            // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe, between threads.
            DateFormat formatter =
                    new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);

            // Strict parsing rejects out-of-range fields such as month 13 or minute 61 instead of
            // rolling them over.
            formatter.setLenient(false);

            // With a null zone the formatter keeps the default zone it was created with.
            if (timeZone != null) {
                formatter.setTimeZone(timeZone);
            }

            Date startDate =
                    formatter.parse(timestampText);

            if (startDate == null) {
                return null;
            }

            long startTimeMs =
                    startDate.getTime();

            // A 60 s duration puts the end 60000 ms after the start.
            long endTimeMs =
                    startTimeMs
                            + durationSeconds * 1000L;

            return new ParsedFileInfo(
                    relativePath,
                    startTimeMs,
                    endTimeMs,
                    durationSeconds
            );
        } catch (NumberFormatException
                 | ParseException e) {
            TGLog.w(
                    LOG_TAG,
                    "[parseFileInfo] parse failed file="
                            + relativePath
                            + ", error="
                            + e.getMessage()
            );

            return null;
        }
    }

    /**
     * Maps a frame's PTS to wall time by offsetting from the file start: start S, first PTS 1000
     * and frame PTS 4500 give S + 3500; a non-positive start, such as the 0 from
     * buildExplicitTaskId on failure, yields -1.
     */
    public static long computeFrameUtcMs(
            long framePtsMs,
            long firstFramePtsMs,
            long startTimeMs
    ) {
        if (startTimeMs <= 0L) {
            return -1L;
        }

        return startTimeMs
                + (
                framePtsMs
                        - firstFramePtsMs
        );
    }

    /**
     * The comparison is exact and case-sensitive, and a null tag gives false because equals is
     * called on the constant.
     */
    public static boolean isExplicitFilesEvent(
            String tag,
            List<String> files
    ) {
        return TIMELAPSE_TAG.equals(tag)
                && files != null
                && !files.isEmpty();
    }

    /**
     * Negative input is clamped, e.g. -100 becomes 0, which disables tolerance matching and makes
     * shouldDropFrameBeforeSeek drop any frame later than the target.
     */
    public static void setDropFrameBeforeSeekToleranceMs(long toleranceMs) {
        dropFrameBeforeSeekToleranceMs = Math.max(0L, toleranceMs);
    }

    public static long getDropFrameBeforeSeekToleranceMs() {
        return dropFrameBeforeSeekToleranceMs;
    }

    /**
     * Drops a frame only when it lies beyond the target by more than the tolerance: target 10000
     * with tolerance 3000 drops 13001 and keeps 13000; non-positive times are never dropped.
     */
    public static boolean shouldDropFrameBeforeSeek(long targetTimeMs, long frameTimestampMs) {
        long toleranceMs = getDropFrameBeforeSeekToleranceMs();
        return frameTimestampMs > 0
                && targetTimeMs > 0
                && (targetTimeMs + toleranceMs < frameTimestampMs);
    }

    /**
     * 预读 I 帧：若 I 帧时间戳超出目标时间的部分大于阈值，则丢弃该 I 帧。
     */
    public static boolean shouldDropIFrameBeforeSeek(long targetTimeMs, long frameTimestampMs) {
        // Same rule as shouldDropFrameBeforeSeek but with the separate I-frame threshold, read
        // straight from the field without clamping.
        long toleranceMs = iFrameBeforeSeekToleranceMs;
        return frameTimestampMs > 0
                && targetTimeMs > 0
                && (targetTimeMs + toleranceMs < frameTimestampMs);
    }

    /**
     * Selected by resolveDownloadMode; findMatchedFile always reports TIMELAPSE_FILES.
     */
    public enum DownloadMode {
        TIMELAPSE_FILES,
        TIME_SLICE_5S
    }

    /**
     * Outcome of findMatchedFile: reason is one of "matched", "matched-by-tolerance",
     * "matched-by-event-tail", "no-valid-files" or "target-not-in-any-file-window", and
     * matchedIndex indexes orderedFiles.
     */
    public static final class MatchResult {

        public final DownloadMode downloadMode;

        public final boolean matched;

        public final int matchedIndex;

        public final String matchedFilePath;

        public final ArrayList<String> orderedFiles;

        public final String reason;

        public MatchResult(
                DownloadMode downloadMode,
                boolean matched,
                int matchedIndex,
                String matchedFilePath,
                ArrayList<String> orderedFiles,
                String reason
        ) {
            this.downloadMode =
                    downloadMode;

            this.matched =
                    matched;

            this.matchedIndex =
                    matchedIndex;

            this.matchedFilePath =
                    matchedFilePath;

            this.orderedFiles =
                    orderedFiles;

            this.reason =
                    reason;
        }

        public DownloadMode getDownloadMode() {
            return downloadMode;
        }

        public boolean isMatched() {
            return matched;
        }

        public int getMatchedIndex() {
            return matchedIndex;
        }

        public String getMatchedFilePath() {
            return matchedFilePath;
        }

        public ArrayList<String> getOrderedFiles() {
            // Returns a copy so caller edits do not alter this result, though the public field
            // still exposes the shared list.
            return new ArrayList<>(orderedFiles);
        }

        public String getReason() {
            return reason;
        }
    }


    /**
     * Built by parseFileInfo with endTimeMs equal to startTimeMs plus durationSeconds * 1000; the
     * constructor itself checks nothing.
     */
    public static final class ParsedFileInfo {

        public final String relativeFilePath;

        public final long startTimeMs;

        public final long endTimeMs;

        public final long durationSeconds;

        public ParsedFileInfo(
                String relativeFilePath,
                long startTimeMs,
                long endTimeMs,
                long durationSeconds
        ) {
            this.relativeFilePath =
                    relativeFilePath;

            this.startTimeMs =
                    startTimeMs;

            this.endTimeMs =
                    endTimeMs;

            this.durationSeconds =
                    durationSeconds;
        }

        public String getRelativeFilePath() {
            return relativeFilePath;
        }

        public long getStartTimeMs() {
            return startTimeMs;
        }

        public long getEndTimeMs() {
            return endTimeMs;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }
    }

    /**
     * Any Throwable, including a missing field or a null target, is logged and swallowed, so
     * callers cannot tell whether the value was written.
     */
    public static void setValue(
            Object target,
            String setterName,
            String fieldName,
            Object value
    ) {
        try {
            Method setter =
                    findMethod(
                            target.getClass(),
                            setterName,
                            value
                    );

            if (setter != null) {
                // getMethods returns public methods, but the declaring class may not be public,
                // which makes invoke fail without this.
                setter.setAccessible(true);

                setter.invoke(
                        target,
                        value
                );

                return;
            }

            // getDeclaredField looks only at the runtime class itself, not its superclasses.
            Field field =
                    target.getClass()
                            .getDeclaredField(
                                    fieldName
                            );

            field.setAccessible(true);

            field.set(
                    target,
                    value
            );
        } catch (Throwable throwable) {
            TGLog.w(
                    LOG_TAG,
                    "[setValue] failed, field="
                            + fieldName
                            + ", error="
                            + throwable.getMessage()
            );
        }
    }

    /**
     * Returns the first public method, inherited ones included, with the given name, one
     * parameter, and a parameter type assignable from the value's runtime class; e.g. an ArrayList
     * value fits setFiles(List) or setFiles(Object). getMethods has no fixed order, so among
     * several fitting overloads the pick is not fixed, a null value takes the first one-parameter
     * method with that name, and primitive parameters never accept boxed values.
     */
    public static Method findMethod(
            Class<?> clazz,
            String methodName,
            Object value
    ) {
        for (Method method : clazz.getMethods()) {
            if (!methodName.equals(
                    method.getName()
            )) {
                continue;
            }

            if (method.getParameterTypes()
                    .length != 1) {
                continue;
            }

            Class<?> parameterType =
                    method.getParameterTypes()[0];

            if (value == null
                    || parameterType.isAssignableFrom(
                    value.getClass()
            )) {
                return method;
            }
        }

        return null;
    }

    /**
     * Writes at debug level with the "[timelapse-files]" prefix; callers in this class pass a tag
     * equal to LOG_TAG.
     */
    public static void trace(
            String tag,
            String message
    ) {
        TGLog.d(
                tag,
                TRACE_PREFIX
                        + " "
                        + message
        );
    }
}
