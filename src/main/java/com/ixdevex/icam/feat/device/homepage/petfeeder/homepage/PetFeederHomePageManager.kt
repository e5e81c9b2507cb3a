/*
 * Works out when the next scheduled feed will happen from a list of feeding tasks.
 * handleNextFeedTime keeps only switched-on tasks and tries one-time tasks (repeatFlag 0) first,
 * returning the earliest one still ahead today. Only when none qualifies does it look at repeating
 * tasks. For each repeating task, getTaskDays turns the repeat flags into weekdays,
 * findNextExecutionTime finds the next matching date at the task's time, and the earliest result
 * wins. Every task time goes through parseTimeString.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * 宠物喂食器首页管理类
 * 提供喂食时间计算相关的核心业务逻辑
 */
object PetFeederHomePageManager {
    
    /**
     * 处理下次喂食时间
     * 根据喂食任务列表，计算最近的一次即将执行的喂食任务时间
     *
     * 计算逻辑：
     * 1. 只处理已启用的喂食任务
     * 2. 优先处理一次性任务：找出当天还未到的一次性任务中时间点最近的
     * 3. 若无符合条件的一次性任务，再处理重复执行任务：找出下一个执行时刻最近的重复任务
     * 4. 返回时间点最近的一条喂食时间信息
     *
     * @param tasks 喂食任务列表
     * @param currentTime 当前时间，为空时使用系统当前时间
     * @return 下次喂食时间信息，如果没有符合条件的任务则返回null
     */
    fun handleNextFeedTime(
        tasks: List<FeedTimingTaskItem>,
        currentTime: LocalDateTime? = null
    ): NextFeedTime? {
        // A supplied currentTime fixes the reference instant; otherwise the system clock in the
        // default zone is used.
        val time = currentTime ?: LocalDateTime.now()

        // 1. 只处理已启用的喂食任务
        val enabledTasks = tasks.filter { it.isSwitched }
        
        if (enabledTasks.isEmpty()) {
            return null
        }
        
        // 2. 优先处理一次性任务
        val oneTimeTasks = enabledTasks.filter { it.repeatFlag == 0 }
        if (oneTimeTasks.isNotEmpty()) {
            val nextOneTime = findNextOneTimeTask(oneTimeTasks, time)
            // A pending one-time task wins even when a repeating task is sooner. At 17:00, with a
            // one-time task at 20:00 and a daily task at 18:00, the result is 20:00.
            if (nextOneTime != null) {
                return nextOneTime
            }
        }
        
        // 3. 若无符合条件的一次性任务，再处理重复执行任务
        val repeatTasks = enabledTasks.filter { it.repeatFlag > 0 }
        if (repeatTasks.isNotEmpty()) {
            return findNextRepeatTask(repeatTasks, time)
        }
        
        return null
    }
    
    /**
     * 查找下一个一次性任务
     * 找出当天还未到的一次性任务中时间点最近的
     */
    private fun findNextOneTimeTask(
        oneTimeTasks: List<FeedTimingTaskItem>,
        currentTime: LocalDateTime
    ): NextFeedTime? {
        val todayDate = currentTime.toLocalDate()
        
        // One-time tasks are placed on today's date only. A task already past is dropped rather
        // than moved to tomorrow, so at 21:00 a task at 08:00 is skipped.
        val futureTasks = oneTimeTasks.mapNotNull { task ->
            val taskTime = parseTimeString(task.time)
            val taskDateTime = LocalDateTime.of(todayDate, taskTime)
            
            // The comparison is strictly after, so a task at exactly the current time no longer
            // counts.
            if (taskDateTime.isAfter(currentTime)) {
                taskDateTime to task
            } else {
                null
            }
        }
        
        // When times are equal, minByOrNull keeps the task that comes first in the list.
        return futureTasks.minByOrNull { it.first }?.let { (dateTime, task) ->
            NextFeedTime(
                dateTime = dateTime,
                task = task,
                type = NextFeedTimeType.ONE_TIME
            )
        }
    }
    
    /**
     * 查找下一个重复执行任务
     * 找出下一个执行时刻最近的重复任务
     */
    private fun findNextRepeatTask(
        repeatTasks: List<FeedTimingTaskItem>,
        currentTime: LocalDateTime
    ): NextFeedTime? {
        val todayDate = currentTime.toLocalDate()
        val currentTimeOnly = currentTime.toLocalTime()
        val currentDayOfWeek = currentTime.dayOfWeek
        
        val nextTasks = repeatTasks.mapNotNull { task ->
            val taskTime = parseTimeString(task.time)
            val taskDays = getTaskDays(task)
            
            val nextExecutionTime = findNextExecutionTime(
                taskDays, 
                taskTime, 
                todayDate, 
                currentTimeOnly, 
                currentDayOfWeek
            )
            
            nextExecutionTime?.let { dateTime ->
                NextFeedTime(
                    dateTime = dateTime,
                    task = task,
                    type = NextFeedTimeType.REPEAT
                )
            }
        }
        
        // Tasks with no repeat days returned null and were already dropped by mapNotNull. On equal
        // times the earlier task in the list is kept.
        return nextTasks.minByOrNull { it.dateTime }
    }
    
    /**
     * 解析 FeedTimingTaskItem 中的 repeatList，提取重复执行的星期
     * 
     * @param task 喂食任务项
     * @return 该任务需要执行的星期列表
     */
    private fun getTaskDays(task: FeedTimingTaskItem): List<DayOfWeek> {
        // A flag's position in repeatList sets its day: index 0 is Monday and index 6 is Sunday,
        // and any entry past the seventh is ignored.
        return task.repeatList.mapIndexedNotNull { index, repeatItem ->
            if (repeatItem.isRepeat) {
                when (index) {
                    0 -> DayOfWeek.MONDAY
                    1 -> DayOfWeek.TUESDAY
                    2 -> DayOfWeek.WEDNESDAY
                    3 -> DayOfWeek.THURSDAY
                    4 -> DayOfWeek.FRIDAY
                    5 -> DayOfWeek.SATURDAY
                    6 -> DayOfWeek.SUNDAY
                    else -> null
                }
            } else {
                null
            }
        }
    }
    
    /**
     * 查找下一个执行时间点
     * 找出重复任务在当前日期及后续日期中的下一个执行时刻
     */
    private fun findNextExecutionTime(
        taskDays: List<DayOfWeek>,
        taskTime: LocalTime,
        currentDate: LocalDate,
        currentTimeOnly: LocalTime,
        currentDayOfWeek: DayOfWeek
    ): LocalDateTime? {
        if (taskDays.isEmpty()) return null
        
        // 首先检查当天是否还有执行机会
        if (currentDayOfWeek in taskDays) {
            val todayExecutionTime = LocalDateTime.of(currentDate, taskTime)
            val currentDateTime = LocalDateTime.of(currentDate, currentTimeOnly)
            
            // 如果今天的执行时间还没到，直接返回
            if (todayExecutionTime.isAfter(currentDateTime)) {
                return todayExecutionTime
            }
        }
        
        // 查找接下来7天内的下一个执行日期
        for (daysAhead in 1..7) {
            val futureDate = currentDate.plusDays(daysAhead.toLong())
            if (futureDate.dayOfWeek in taskDays) {
                return LocalDateTime.of(futureDate, taskTime)
            }
        }
        
        return null
    }
    
    /**
     * 解析时间字符串
     * 支持 "HH:mm" 和 "HH:mm:ss" 格式
     */
    private fun parseTimeString(timeString: String): LocalTime {
        // The longer pattern is tried first so that seconds are kept. Text matching neither
        // pattern becomes 00:00 and is then scheduled as a midnight feed.
        return try {
            // 尝试解析 "HH:mm:ss" 格式
            LocalTime.parse(timeString, DateTimeFormatter.ofPattern("HH:mm:ss"))
        } catch (e: Exception) {
            try {
                // 尝试解析 "HH:mm" 格式
                LocalTime.parse(timeString, DateTimeFormatter.ofPattern("HH:mm"))
            } catch (e: Exception) {
                // 如果都解析失败，返回默认时间
                LocalTime.of(0, 0)
            }
        }
    }
}
