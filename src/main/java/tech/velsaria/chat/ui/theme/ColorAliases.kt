package tech.velsaria.chat.ui.theme

// The colours of Color.kt under the spelling some screens use (a file of its own: on the JVM
// the two spellings have the same getter names).
val deepNavy = DeepNavy
val darkSlate = DarkSlate
val electricIndigo = ElectricIndigo
val lightSlate = LightSlate
val pureWhite = PureWhite
val slateGray = SlateGray
val neonRed = Error
val cyan = Cyan
val continueCyan = Cyan
val violet = Violet
