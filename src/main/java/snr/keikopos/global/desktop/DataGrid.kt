/*
 * Desktop data grid in two layers: DataGridState holds the user's column layout (order, width
 * weights, hidden set) and the sort column as Compose state, and DesktopDataGrid draws a header
 * and lazy rows from it. Header clicks, drags and the column menu call klikUrut, ubahLebar,
 * aturTampil and geser. Because those fields are backed by mutableStateOf, each change recomposes
 * the grid. The layout round-trips as text through encodeTataLetak and applyTataLetak so a caller
 * can persist it. Rows are sorted by urutkan each time they are drawn, not stored sorted.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ViewColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DesktopMetrics
import java.awt.Cursor

/**
 * AKHIR aligns a cell to the end and TENGAH centres it. Listing a key in rightColumns has the same
 * effect as AKHIR (see posisi).
 */
enum class DataGridAlign { AWAL, TENGAH, AKHIR }

/**
 * In this file only ANGKA changes behaviour: urutkan sorts it by DataGridNilai.angka and every
 * other type by teks.
 */
enum class DataGridTipe { TEKS, ANGKA, TANGGAL, BADGE }

/** Nilai sel: [teks] tampilan, [angka] nilai mentah (untuk urut kolom ANGKA). */
data class DataGridNilai(val teks: String, val angka: Double? = null)

/** Kolom grid; [toggleable] = false tak bisa disembunyikan, [defaultVisible] = false tersembunyi di awal. */
data class DataGridColumn(
    val key: String,
    val title: String,
    val widthWeight: Float,
    val align: DataGridAlign = DataGridAlign.AWAL,
    val type: DataGridTipe = DataGridTipe.TEKS,
    val toggleable: Boolean = true,
    val defaultVisible: Boolean = true,
)

/**
 * Tata letak kolom pilihan pengguna (urutan, lebar, kolom tampil) + urutan baris, sebagai state
 * Compose. [keyOf] = kunci baris, [valueOf] = nilai sel (baris, kunci kolom).
 */
class DataGridState<T>(
    val columns: List<DataGridColumn>,
    val keyOf: (T) -> Any,
    val valueOf: (T, String) -> DataGridNilai,
) {
    /**
     * urutan holds every column key, hidden ones included, so MenuKolom can list them all. The
     * setters are private, so state changes only through the methods below.
     */
    var urutan by mutableStateOf(emptyList<String>()); private set
    var lebar by mutableStateOf(emptyMap<String, Float>()); private set
    var tersembunyi by mutableStateOf(emptySet<String>()); private set
    /**
     * A null kolomUrut means no sorting, and urutkan then returns rows unchanged.
     */
    var kolomUrut by mutableStateOf<String?>(null); private set
    var urutTurun by mutableStateOf(false); private set

    /**
     * With null the defaults apply: declaration order, each widthWeight, and hidden = the
     * toggleable columns with defaultVisible false.
     */
    init { applyTataLetak(null) }

    /**
     * Recomputed on every read, following urutan and skipping hidden keys. Every key in urutan
     * comes from columns, so mapNotNull drops nothing in practice.
     */
    val kolomTampil: List<DataGridColumn>
        get() = urutan.mapNotNull { k -> columns.find { it.key == k } }.filter { it.key !in tersembunyi }

    /** Seluruh tata letak sebagai satu teks: "kunci:lebar:tampil;...". */
    fun encodeTataLetak(): String =
        urutan.joinToString(";") { "$it:${lebar[it]}:${if (it in tersembunyi) 0 else 1}" }

    /** Pulihkan [encodeTataLetak]; kunci asing dibuang, kolom yang tak tersimpan pakai bawaan. */
    fun applyTataLetak(saved: String?) {
        // An entry is kept only if it has exactly three parts and a known key. associateBy keeps
        // the last duplicate, so "hilang:3:1;nama:2.5:1" yields only nama.
        val entri = saved.orEmpty().split(";").map { it.split(":") }
            .filter { e -> e.size == 3 && columns.any { it.key == e[0] } }.associateBy { it[0] }
        // Saved keys come first in their saved order, then unsaved columns are appended in
        // declared order; distinct removes the repeats.
        urutan = (entri.keys + columns.map { it.key }).distinct()
        // Every column gets a weight. An unparsable saved width falls back to widthWeight.
        lebar = columns.associate { it.key to (entri[it.key]?.get(1)?.toFloatOrNull() ?: it.widthWeight) }
        // A non-toggleable column is never hidden, even if saved with flag 0. A saved "0" hides
        // the column, any other saved flag shows it, and unsaved columns use !defaultVisible.
        tersembunyi = columns.filter { it.toggleable && (entri[it.key]?.get(2)?.equals("0") ?: !it.defaultVisible) }
            .map { it.key }.toSet()
    }

    /**
     * Unknown keys and fixed (non-toggleable) columns are ignored silently.
     */
    fun aturTampil(key: String, tampil: Boolean) {
        if (columns.any { it.key == key && it.toggleable }) tersembunyi = if (tampil) tersembunyi - key else tersembunyi + key
    }

    /** Geser kolom [arah] (-1 kiri, +1 kanan) melewati satu kolom tampil. */
    fun geser(key: String, arah: Int) {
        // The neighbour is looked up among visible columns only, so hidden columns are skipped.
        val tampil = kolomTampil.map { it.key }
        // At either edge getOrNull returns null and nothing changes.
        val tetangga = tampil.getOrNull(tampil.indexOf(key) + arah) ?: return
        // Only the two keys trade places in urutan, so hidden columns between them stay where they
        // are. For example, [status, nama(hidden), qty] with geser("qty", -1) becomes [qty, nama,
        // status].
        urutan = urutan.map { if (it == key) tetangga else if (it == tetangga) key else it }
    }

    fun ubahLebar(key: String, selisih: Float) {
        // The weight is floored at 0.3 so a drag cannot collapse a column. getValue needs a known
        // key, and lebar holds every column key.
        lebar = lebar + (key to (lebar.getValue(key) + selisih).coerceAtLeast(0.3f))
    }

    /** Klik judul: urut menurut kolom itu; klik kedua membalik. */
    fun klikUrut(key: String) {
        // Computed before kolomUrut changes: clicking the same column again flips the direction,
        // and a different column starts ascending.
        urutTurun = kolomUrut == key && !urutTurun
        kolomUrut = key
    }

    /** [rows] diurutkan menurut [kolomUrut]: kolom ANGKA menurut angka, lainnya menurut teks. */
    fun urutkan(rows: List<T>): List<T> {
        // An unknown or null sort key returns the input list itself.
        val kol = columns.find { it.key == kolomUrut } ?: return rows
        // compareBy orders null angka values before any number.
        val banding: Comparator<T> =
            if (kol.type == DataGridTipe.ANGKA) compareBy { valueOf(it, kol.key).angka } else compareBy { valueOf(it, kol.key).teks }
        // sortedWith is stable and returns a new list, so rows that compare equal keep the
        // caller's order.
        return rows.sortedWith(if (urutTurun) banding.reversed() else banding)
    }
}

/**
 * The action column has the same fixed width in the header and in every row, so the data columns
 * share only the remaining width.
 */
private val lebarAksi = 800.dp

/**
 * Grid desktop: judul kolom (klik = urut bila [sortable], tepi kanan diseret = lebar, menu kolom =
 * tampil/sembunyi + geser), baris [rows] lewat [cell], kolom "Aksi" lewat [rowActions]. Kolom di
 * [rightColumns] rata kanan. Tanpa baris: [emptyTitle] + [emptyHint].
 */
@Composable
fun <T> DesktopDataGrid(
    state: DataGridState<T>,
    rows: List<T>,
    modifier: Modifier = Modifier,
    sortable: Boolean = false,
    rightColumns: List<String> = emptyList(),
    emptyTitle: String,
    emptyHint: String,
    rowActions: @Composable (T) -> Unit,
    cell: @Composable (T, DataGridColumn) -> Unit,
) = Column(modifier) {
    // Read once, so the header and every row use the same column list during this composition.
    val kolomTampil = state.kolomTampil
    Row(Modifier.fillMaxWidth().height(36.dp).background(MaterialTheme.colorScheme.surfaceVariant), verticalAlignment = Alignment.CenterVertically) {
        kolomTampil.forEach { kol ->
            val bobot = state.lebar.getValue(kol.key)
            // Starts at 1 rather than 0 so the drag formula below never divides by zero before the
            // first measurement.
            var lebarPx by remember { mutableStateOf(1) }
            Row(Modifier.weight(bobot).fillMaxHeight().onSizeChanged { lebarPx = it.width }, verticalAlignment = Alignment.CenterVertically) {
                // The arrow marks only the sort column: ▲ for ascending, ▼ for descending.
                val panah = if (state.kolomUrut != kol.key) "" else if (state.urutTurun) " ▼" else " ▲"
                // When sortable is false the title is not clickable, so the sort stays wherever
                // the state holds it.
                Box(Modifier.weight(1f).clickable(enabled = sortable) { state.klikUrut(kol.key) }.padding(horizontal = 6.dp), contentAlignment = posisi(kol, rightColumns)) {
                    Text(kol.title + panah, fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Bold, maxLines = 1)
                }
                // The 5dp handle turns a drag in pixels into weight in proportion to the column's
                // measured width. For example, weight 2 at 400px plus a 100px drag adds 0.5.
                Box(
                    Modifier.width(5.dp).fillMaxHeight().background(MaterialTheme.colorScheme.outlineVariant)
                        .pointerHoverIcon(PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR)))
                        .draggable(rememberDraggableState { state.ubahLebar(kol.key, it * bobot / lebarPx) }, Orientation.Horizontal)
                )
            }
        }
        // The column menu sits in the Aksi header, so it stays reachable even when every optional
        // column is hidden.
        Row(Modifier.width(lebarAksi), verticalAlignment = Alignment.CenterVertically) {
            Text("Aksi", Modifier.weight(1f).padding(horizontal = 6.dp), fontSize = DesktopMetrics.fsGrid, fontWeight = FontWeight.Bold)
            MenuKolom(state)
        }
    }
    HorizontalDivider()
    // An empty list shows the caller's title and hint instead of rows. The header is still drawn.
    if (rows.isEmpty()) {
        Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(emptyTitle, style = MaterialTheme.typography.titleMedium)
            Text(emptyHint, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else LazyColumn {
        // keyOf gives each item a stable identity. LazyColumn needs these keys to be unique across
        // rows.
        items(state.urutkan(rows), key = state.keyOf) { row ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // Cells use the same columns and weights as the header, so they line up under the
                // titles.
                kolomTampil.forEach { kol ->
                    Box(Modifier.weight(state.lebar.getValue(kol.key)).padding(horizontal = 4.dp), contentAlignment = posisi(kol, rightColumns)) {
                        cell(row, kol)
                    }
                }
                // When a row's buttons are wider than 800dp, they scroll sideways instead of being
                // clipped.
                Row(Modifier.width(lebarAksi).horizontalScroll(rememberScrollState())) { rowActions(row) }
            }
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * TENGAH wins over rightColumns. AKHIR or a listed key aligns the cell to the end, and everything
 * else to the start.
 */
private fun posisi(kol: DataGridColumn, rightColumns: List<String>): Alignment = when {
    kol.align == DataGridAlign.TENGAH -> Alignment.Center
    kol.align == DataGridAlign.AKHIR || kol.key in rightColumns -> Alignment.CenterEnd
    else -> Alignment.CenterStart
}

/** Menu kolom: centang tampil (kolom tetap tak bisa dilepas) dan geser kiri/kanan. */
@Composable
private fun <T> MenuKolom(state: DataGridState<T>) = Box {
    // The open flag lives only in this composition; closing the menu keeps no state beyond
    // DataGridState.
    var buka by remember { mutableStateOf(false) }
    IconButton({ buka = true }) { Icon(Icons.Default.ViewColumn, "Kolom") }
    DropdownMenu(buka, { buka = false }) {
        // All columns are listed in the current order, hidden ones included, so a hidden column
        // can be shown again.
        state.urutan.forEach { key ->
            val kol = state.columns.first { it.key == key }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Fixed columns show a disabled checkbox; aturTampil would ignore them anyway.
                Checkbox(key !in state.tersembunyi, { state.aturTampil(key, it) }, enabled = kol.toggleable)
                Text(kol.title, Modifier.width(140.dp))
                // The left and right arrows move a column past its visible neighbour; at either
                // edge they do nothing.
                IconButton({ state.geser(key, -1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Geser ${kol.title} ke kiri") }
                IconButton({ state.geser(key, 1) }) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Geser ${kol.title} ke kanan") }
            }
        }
    }
}

/** Sel angka satu baris, rata kanan; tebal bila [tegas]. */
@Composable
fun DesktopSelAngka(teks: String, tegas: Boolean = false, warna: Color) = Text(
    teks,
    Modifier.fillMaxWidth(),
    color = warna,
    fontSize = DesktopMetrics.fsGrid,
    fontWeight = if (tegas) FontWeight.Bold else null,
    maxLines = 1,
    textAlign = TextAlign.End
)
