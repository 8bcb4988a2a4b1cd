import io.dcloud.uts.Date

// Builds a Date from the first argument (a fixed date when none is given) and prints it.
fun main(args: Array<String>) {
    val date = Date(args.firstOrNull() ?: "2020-01-05")
    println("toString:    " + date.toString())
    println("toISOString: " + date.toISOString())
    println("getTime:     " + date.getTime())
    println("Date.UTC(2020, 0, 5, 12, 30): " + Date.UTC(2020, 0, 5, 12, 30))
}
