package snr.keikopos.global

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/** Angka gaya Indonesia: 1250000.0 -> "1.250.000", 12.5 -> "12,5" (desimal hanya bila ada, maks. 2). */
fun formatNumber(angka: Double): String =
    DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.forLanguageTag("id-ID"))).format(angka)

/**
 * Format terpusat tanggal mentah: "2026-12-01 14:05:00" (atau dengan T) -> "01/12/2026 14:05",
 * "2026-12-01" -> "01/12/2026". Teks yang tak terbaca dikembalikan apa adanya.
 */
fun formatDateTimeString(teks: String): String = try {
    if (teks.length == 10) LocalDate.parse(teks).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    else LocalDateTime.parse(teks.replace(' ', 'T')).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
} catch (_: DateTimeParseException) {
    teks
}
