package snr.keikopos.data

import snr.keikopos.db.DatabaseHelper

/** Pengaturan aplikasi (kunci -> nilai teks) di tabel `app_setting`. */
class AppSettingService {
    /** Nilai tersimpan untuk [key], atau null bila belum ada. */
    fun getItem(key: String): String? =
        DatabaseHelper.koneksi.prepareStatement("SELECT value FROM app_setting WHERE key = ?").use { ps ->
            ps.setString(1, key)
            ps.executeQuery().use { rs -> if (rs.next()) rs.getString(1) else null }
        }

    /** Simpan [value] di [key], menimpa nilai lama. */
    fun setItem(key: String, value: String) {
        DatabaseHelper.koneksi.prepareStatement("INSERT OR REPLACE INTO app_setting(key, value) VALUES (?, ?)").use { ps ->
            ps.setString(1, key)
            ps.setString(2, value)
            ps.executeUpdate()
        }
    }
}
