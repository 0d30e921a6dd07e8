package cat.spla.tuts.interficie.tema

import androidx.compose.ui.graphics.Color

// Paleta base de TUTS per al mode fosc.
 val LilaClar = Color(0xFFD0BCFF)
 /**
  * Secondary and tertiary of the dark scheme. The primary is replaced by the chosen accent.
  */
 val LilaGrisClar = Color(0xFFCCC2DC)
 val RosaClar = Color(0xFFEFB8C8)

// Paleta base de TUTS per al mode clar.
 val LilaFosc = Color(0xFF6650A4)
 val LilaGrisFosc = Color(0xFF625B71)
 val RosaFosc = Color(0xFF7D5260)
