/*
 * Unit tests for DataGridState without any UI: a layout round trip through encodeTataLetak and
 * applyTataLetak, and sort toggling. Rows are Pair(name, qty); status is fixed, and qty is an
 * ANGKA column hidden by default.
 */
package snr.keikopos.global.desktop

import org.junit.Assert.assertEquals
import org.junit.Test

class DataGridStateTest {
    private fun state() = DataGridState<Pair<String, Double>>(
        listOf(
            DataGridColumn("status", "Status", 1f, toggleable = false),
            DataGridColumn("nama", "Nama", 2f),
            DataGridColumn("qty", "Qty", 1f, type = DataGridTipe.ANGKA, defaultVisible = false),
        ),
        keyOf = { it.first },
        valueOf = { baris, key -> if (key == "qty") DataGridNilai(baris.second.toString(), baris.second) else DataGridNilai(baris.first) }
    )

    private fun DataGridState<*>.tampil() = kolomTampil.map { it.key }

    @Test
    fun tataLetakDisimpanDanDipulihkan() {
        val asal = state()
        assertEquals(listOf("status", "nama"), asal.tampil())
        asal.aturTampil("qty", true)
        asal.aturTampil("nama", false)
        // status is not toggleable, so this call changes nothing and status stays visible.
        asal.aturTampil("status", false)
        // urutan [status, nama, qty] with nama hidden becomes [qty, nama, status], so visible is
        // [qty, status].
        asal.geser("qty", -1)
        // 1.0 + 0.5 = 1.5.
        asal.ubahLebar("qty", 0.5f)
        val pulih = state().apply { applyTataLetak(asal.encodeTataLetak()) }
        assertEquals(listOf("qty", "status"), pulih.tampil())
        assertEquals(1.5f, pulih.lebar["qty"])

        // Kunci asing dibuang, kolom yang tak tersimpan ditambah dengan bawaannya, Status tetap tampil.
        pulih.applyTataLetak("hilang:3:1;nama:2.5:1;status:1.0:0")
        // The saved keys nama and status come first, then qty is appended.
        assertEquals(listOf("nama", "status", "qty"), pulih.urutan)
        // qty falls back to defaultVisible false, and status's saved flag 0 is ignored because
        // status is fixed.
        assertEquals(listOf("nama", "status"), pulih.tampil())
        assertEquals(2.5f, pulih.lebar["nama"])
        pulih.applyTataLetak(null)
        assertEquals(listOf("status", "nama"), pulih.tampil())
    }

    @Test
    fun klikJudulMengurutkanDanKlikKeduaMembalik() {
        val grid = state()
        val baris = listOf("b" to 10.0, "a" to 9.0, "c" to 100.0)
        grid.klikUrut("qty")
        // The first click sorts ascending by angka, and the second click on the same column
        // reverses the order.
        assertEquals(listOf(9.0, 10.0, 100.0), grid.urutkan(baris).map { it.second })
        grid.klikUrut("qty")
        assertEquals(listOf(100.0, 10.0, 9.0), grid.urutkan(baris).map { it.second })
        // Switching to nama starts ascending again, sorted by teks.
        grid.klikUrut("nama")
        assertEquals(listOf("a", "b", "c"), grid.urutkan(baris).map { it.first })
    }
}
