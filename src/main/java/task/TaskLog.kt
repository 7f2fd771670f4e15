/*
 * Writes task events to TaskRunner.logger at fine level and formats nanosecond durations as
 * fixed-width text.
 */
package task

fun log(task: Task2, queue: TaskQueue, message: String) {
    writeLog(task, queue, message)
}

fun formatDuration(ns: Long): String {
    // Rounds half away from zero, switching unit at 999500 so nothing shows 1000 µs: 999499 ns
    // gives "999 µs", 1499999 ns gives "1 ms", -1500 ns gives "-2 µs".
    val roundedDuration = if (ns <= -999500000) {
        ((ns - 500000000) / 1000000000) to " s "
    } else if (ns <= -999500) {
        ((ns - 500000) / 1000000) to " ms"
    } else if (ns <= 0) {
        ((ns - 500) / 1000) to " µs"
    } else if (ns < 999500) {
        ((ns + 500) / 1000) to " µs"
    } else if (ns < 999500000) {
        ((ns + 500000) / 1000000) to " ms"
    } else {
        ((ns + 500000000) / 1000000000) to " s "
    }

    // "%6s" right-aligns to six characters, so "1 ms" becomes "  1 ms"; " s " has spaces so
    // seconds line up with other units.
    return String.format("%6s", "${roundedDuration.first}${roundedDuration.second}")
}

private fun writeLog(task: Task2, queue: TaskQueue, message: String) {
    val taskName = task.getName()
    val queueName = queue.getName()
    TaskRunner.logger
        .fine("$queueName ${message.padEnd(22)}: $taskName")
}
