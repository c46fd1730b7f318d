/*
 * Renders the backend status section: health text, sub-service chips and daily stats, all read
 * from and written to MutableState holders the caller owns. Tapping refresh launches a coroutine
 * on the caller's scope. It sets the checking flag, queries health and then stats at apiUrl, and
 * clears the flag, and recomposition redraws from those states. Chips appear only while the status
 * is "healthy", and the stats row appears once totalTxns is non-null, so stats from an earlier
 * successful check stay visible after a later failed one.
 */
package tech.velsaria.chat.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tech.velsaria.chat.data.axonml.AxonMlApi
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.Error
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.SlateGray
import tech.velsaria.chat.ui.theme.Success

@Composable
fun AxonMLSetupColumnContent(
    healthStatus: MutableState<String?>,
    isCheckingHealth: MutableState<Boolean>,
    scope: CoroutineScope,
    api: AxonMlApi,
    apiUrl: MutableState<String>,
    dbStatus: MutableState<String?>,
    rcStatus: MutableState<String?>,
    todayCount: MutableState<Int?>,
    todayTotal: MutableState<Double?>,
    totalTxns: MutableState<Int?>
) {
    Column(
        modifier = Modifier.padding(20.dp)
    ) {
        // Health check row
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(
                    "Backend Status",
                    style = MaterialTheme.typography.titleMedium,
                    color = PureWhite,
                    fontWeight = FontWeight.SemiBold
                )
                // Exact "healthy" and "offline" map to labels. A null status means no result yet
                // and shows "Checking..." or "Not checked" depending on the flag. Any other
                // string, such as "degraded", is shown as is.
                val statusText = when {
                    healthStatus.value == "healthy" -> "Connected"
                    healthStatus.value == "offline" -> "Offline"
                    healthStatus.value == null -> if (isCheckingHealth.value) "Checking..." else "Not checked"
                    else -> healthStatus.value ?: "Unknown"
                }
                Text(
                    statusText,
                    style = MaterialTheme.typography.bodyMedium,
                    color = when (healthStatus.value) {
                        "healthy" -> Success
                        "offline" -> Error
                        else -> LightSlate
                    }
                )
            }

            // The spinner replaces the button while the flag is true, so no second request can be
            // started from here during a check.
            if (isCheckingHealth.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.dp,
                    color = ElectricIndigo
                )
            } else {
                IconButton(onClick = {
                    scope.launch {
                        isCheckingHealth.value = true
                        // Any exception from getHealth sets the status to "offline" and leaves
                        // dbStatus, rcStatus and the stats holding their previous values.
                        try {
                            val health = api.getHealth(apiUrl.value)
                            healthStatus.value = health["status"]?.toString()
                            dbStatus.value = health["database"]?.toString()
                            rcStatus.value = health["rc"]?.toString()

                            // Also fetch quick stats
                            try {
                                val stats = api.getStats(apiUrl.value)
                                // Each value is stringified and then parsed as a double, so
                                // numeric and string JSON forms both work: 12.0 becomes "12.0",
                                // then 12.0, then 12 after truncation. A missing or non-numeric
                                // field becomes null.
                                todayCount.value = stats["today_count"]?.toString()?.toDoubleOrNull()?.toInt()
                                todayTotal.value = stats["today_spent"]?.toString()?.toDoubleOrNull()
                                totalTxns.value = stats["total_transactions"]?.toString()?.toDoubleOrNull()?.toInt()
                            } catch (_: Exception) {}
                        } catch (_: Exception) {
                            healthStatus.value = "offline"
                        }
                        // This runs after both try blocks, so the refresh button returns whether
                        // the calls succeed or fail.
                        isCheckingHealth.value = false
                    }
                }) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                }
            }
        }

        // Status chips
        if (healthStatus.value == "healthy") {
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // A chip counts as good only on the exact string "connected". A null value is
                // shown as "?".
                StatusChip("DB", dbStatus.value ?: "?", dbStatus.value == "connected")
                StatusChip("RC", rcStatus.value ?: "?", rcStatus.value == "connected")
            }
        }

        // Quick stats
        if (totalTxns.value != null) {
            Spacer(Modifier.height(12.dp))
            Divider(color = SlateGray)
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // Counts fall back to 0 when their value is null, because this row depends only on
                // totalTxns being set.
                StatItem("Today", "${todayCount.value ?: 0} txns")
                // "%.0f" rounds to a whole number, so 1234.6 is shown as "Rs.1235".
                StatItem("Spent", "Rs.${"%.0f".format(todayTotal.value ?: 0.0)}")
                StatItem("Total", "${totalTxns.value ?: 0} all time")
            }
        }
    }
}
