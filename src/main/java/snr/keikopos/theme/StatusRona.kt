package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

/** Pasangan warna badge: [ink] untuk teks, [latar] untuk latar belakang. */
data class Rona(val ink: Color, val latar: Color)

/** Rona status SPK; status lain abu-abu netral. */
fun statusRona(status: String): Rona = when (status) {
    "OPEN" -> Rona(Color(0xFF1565C0), Color(0xFFE3F2FD))
    "IN_PROGRESS" -> Rona(Color(0xFFB45309), Color(0xFFFFF3E0))
    "COMPLETED" -> Rona(Color(0xFF2E7D32), Color(0xFFE8F5E9))
    "CANCELLED" -> Rona(Color(0xFFC62828), Color(0xFFFFEBEE))
    else -> Rona(Color(0xFF616161), Color(0xFFEEEEEE))
}
