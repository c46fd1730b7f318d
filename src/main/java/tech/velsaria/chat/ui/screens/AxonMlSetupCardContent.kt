/*
 * Draws the body of a setup card for the AxonMl connection: a header row with a toggle, then
 * either an editable form or a short read-only summary, depending on the state it is handed. All
 * state lives in MutableState holders owned by the caller, so typing, toggling and the summary
 * read and write the same values the caller sees. The Connect button's handler comes from
 * ConnectAction, which receives the same holders plus the scope, context and API client. When the
 * form is hidden and isConfigured is false, only the header row is shown.
 */
package tech.velsaria.chat.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import tech.velsaria.chat.data.axonml.AxonMlApi
import tech.velsaria.chat.ui.theme.ElectricIndigo
import tech.velsaria.chat.ui.theme.LightSlate
import tech.velsaria.chat.ui.theme.PureWhite
import tech.velsaria.chat.ui.theme.SlateGray

/**
 * Declared on ColumnScope so it can only be called inside a Column. The context, scope,
 * isCheckingHealth, axonMlApi and the three status holders are not read here; they are only passed
 * on to ConnectAction. showConfig and isConfigured choose which branch below is drawn.
 */
@Composable
internal fun ColumnScope.AxonMlSetupCardContent(
    showConfig: MutableState<Boolean>,
    apiUrl: MutableState<String>,
    userId: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    isConfigured: MutableState<Boolean>,
    isCheckingHealth: MutableState<Boolean>,
    axonMlApi: AxonMlApi,
    healthStatus: MutableState<String?>,
    dbStatus: MutableState<String?>,
    rcStatus: MutableState<String?>
) {
                        // The inner Column adds 20.dp of padding and stacks the header, then
                        // whichever branch applies, from the top-left.
                        Column(
                            modifier = Modifier.padding(20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // SpaceBetween across the full width puts the title at the left edge
                            // and the toggle button at the right.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Configuration",
                                    color = PureWhite,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium
                                )
                                // Each click inverts showConfig: false becomes true and opens the
                                // form, true becomes false and hides it. Writing to the state
                                // triggers recomposition, which re-evaluates the branch at the if
                                // below.
                                TextButton(
                                    onClick = { showConfig.value = !showConfig.value }
                                ) {
                                    // The label is given the showConfig holder itself, so what it
                                    // draws can depend on whether the form is open.
                                    ConfigToggleLabel(showConfig = showConfig)
                                }
                            }

                            // The form takes priority: while showConfig is true the summary is
                            // never drawn, even if isConfigured is already true.
                            if (showConfig.value) {
                                Spacer(Modifier.height(12.dp))

                                // Each keystroke writes straight into apiUrl, so the caller's
                                // holder and the summary line always show the latest typed text.
                                // singleLine keeps Enter from adding a newline.
                                OutlinedTextField(
                                    value = apiUrl.value,
                                    onValueChange = { apiUrl.value = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { ApiUrlLabel() },
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = PureWhite,
                                        unfocusedTextColor = LightSlate,
                                        focusedBorderColor = ElectricIndigo,
                                        unfocusedBorderColor = SlateGray,
                                        focusedLabelColor = ElectricIndigo,
                                        cursorColor = ElectricIndigo
                                    )
                                )

                                Spacer(Modifier.height(12.dp))

                                // Same binding as the URL field, but writing into userId. Both
                                // fields use the same color set so they match.
                                OutlinedTextField(
                                    value = userId.value,
                                    onValueChange = { userId.value = it },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = { UserIdLabel() },
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(
                                        focusedTextColor = PureWhite,
                                        unfocusedTextColor = LightSlate,
                                        focusedBorderColor = ElectricIndigo,
                                        unfocusedBorderColor = SlateGray,
                                        focusedLabelColor = ElectricIndigo,
                                        cursorColor = ElectricIndigo
                                    )
                                )

                                Spacer(Modifier.height(16.dp))

                                // ConnectAction is called while composing, not on click. Its
                                // return value becomes the onClick handler and is rebuilt on each
                                // recomposition of this branch. It receives the MutableState
                                // holders rather than their current values.
                                Button(
                                    onClick = ConnectAction(
                                        context = context,
                                        scope = scope,
                                        apiUrl = apiUrl,
                                        userId = userId,
                                        isConfigured = isConfigured,
                                        showConfig = showConfig,
                                        isCheckingHealth = isCheckingHealth,
                                        axonMlApi = axonMlApi,
                                        healthStatus = healthStatus,
                                        dbStatus = dbStatus,
                                        rcStatus = rcStatus
                                    ),
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = ElectricIndigo)
                                ) {
                                    // The button's content comes from a separate composable; the
                                    // 12.dp corner radius and indigo fill are set on the Button
                                    // itself.
                                    ConnectButtonLabel()
                                }
                            } else if (isConfigured.value) {
                                // This branch runs only when the form is collapsed and
                                // isConfigured is true. The 8.dp spacer separates the header from
                                // the summary lines.
                                Spacer(Modifier.height(8.dp))
                                // The current holder values are shown verbatim. For example,
                                // apiUrl "abc" and userId "u1" produce the lines "API: abc" and
                                // "User: u1". An empty value leaves just the prefix.
                                Text(
                                    text = "API: ${apiUrl.value}",
                                    color = LightSlate,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = "User: ${userId.value}",
                                    color = LightSlate,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
}
