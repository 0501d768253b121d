package snr.keikopos.db

import java.sql.Connection
import java.sql.DriverManager

/**
 * Basis data SQLite program: file dari properti sistem `keikopos.db` (bawaan `keikopos.db` di
 * direktori kerja), dibuka sekali; tabel dibuat dari `schema.sql` saat dibuka.
 */
object DatabaseHelper {
    val koneksi: Connection by lazy {
        DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("keikopos.db", "keikopos.db")).also { kon ->
            val skema = DatabaseHelper::class.java.getResource("/schema.sql")!!.readText()
            kon.createStatement().use { st -> skema.split(";").filter { it.isNotBlank() }.forEach(st::executeUpdate) }
        }
    }

    val sumberDataProduksi = SumberDataProduksi()

    /** Data fitur produksi. */
    class SumberDataProduksi internal constructor() {
        /** id rekanan -> nama, dari tabel `rekanan`. */
        fun namaRekananPerId(): Map<String, String> = koneksi.prepareStatement("SELECT id, nama FROM rekanan").use { ps ->
            ps.executeQuery().use { rs -> buildMap { while (rs.next()) put(rs.getString(1), rs.getString(2)) } }
        }
    }
}
