package tech.velsaria.chat.ui.theme

import androidx.compose.ui.graphics.Color

// ── Palette: backgrounds are dark, text and accents light enough to read on them ──
val DeepNavy = Color(0xFF0B1026)
val DarkSlate = Color(0xFF1A2238)
val ElectricIndigo = Color(0xFF6366F1)
val LightSlate = Color(0xFFCBD5E1)
val PureWhite = Color(0xFFFFFFFF)
val SlateGray = Color(0xFF64748B)
val Success = Color(0xFF22C55E)
val Error = Color(0xFFEF4444)
val WarningAmber = Color(0xFFF59E0B)
val Cyan = Color(0xFF22D3EE)
val Violet = Color(0xFFA855F7)
