/*
 * Shared desktop widgets: fixed sizes in DesktopMetrics, plus an icon-and-label text button and a
 * rounded badge. Both public components wrap their content in the private DenganTooltip, so the
 * tooltip appears when the cursor is over the whole button or badge.
 */
package snr.keikopos.global

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.theme.Rona

/** Ukuran baku layar desktop: [fsGrid] huruf grid, [ctlHSm] tinggi kontrol kecil. */
object DesktopMetrics {
    /**
     * fsGrid sets the text size for tooltips, button labels, grid headers and numeric grid cells,
     * so changing it resizes all of them together.
     */
    val fsGrid = 13.sp
    val ctlHSm = 28.dp
}

/** Tooltip saat kursor di atas [isi]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DenganTooltip(tooltip: String, isi: @Composable () -> Unit) = TooltipArea(
    tooltip = {
        Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.inverseSurface, shadowElevation = 4.dp) {
            // The tooltip sits on an inverseSurface background, so it contrasts with the normal
            // surface it covers.
            Text(tooltip, Modifier.padding(8.dp, 4.dp), fontSize = DesktopMetrics.fsGrid)
        }
    },
    content = isi
)

/** Tombol ringkas: ikon + [label] berwarna [tint], setinggi [height], dengan [tooltip]. */
@Composable
fun CustomIconButton(icon: ImageVector, onClick: () -> Unit, label: String, tint: Color, height: Dp, tooltip: String) =
    DenganTooltip(tooltip) {
        // The height comes from the caller, and the 6dp horizontal padding replaces TextButton's
        // default padding so the button stays compact.
        TextButton(onClick, Modifier.height(height), contentPadding = PaddingValues(horizontal = 6.dp)) {
            // The icon has a null content description because the label Text next to it already
            // names the action.
            Icon(icon, null, Modifier.size(16.dp), tint = tint)
            // softWrap = false keeps the label on one line even when the button is squeezed.
            Text(label, Modifier.padding(start = 4.dp), color = tint, fontSize = DesktopMetrics.fsGrid, softWrap = false)
        }
    }

/** Badge kecil bersudut bulat; latar dari [rona], atau warna [color] yang dipudarkan. */
@Composable
fun BadgeBox(text: String, color: Color, tooltip: String, rona: Rona? = null) = DenganTooltip(tooltip) {
    // Only rona.latar is read, as the background; the text colour always comes from color. Without
    // rona, the background is color at 15% opacity.
    Text(
        text,
        Modifier.background(rona?.latar ?: color.copy(alpha = 0.15f), RoundedCornerShape(6.dp)).padding(6.dp, 2.dp),
        color = color,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1
    )
}
