/*
 * Colours a trip can be tagged with, each stored by its hex RGB string; Trip picks two different
 * ones.
 */
package com.cymevik.scoop.models.scoopm

import com.cymevik.scoop.models.firebase.RealtimeDatabaseEnum

enum class TripColor(override val rawValue: String) : RealtimeDatabaseEnum {
    RED    ("#FF0900"),
    ORANGE ("#FF7F00"),
    YELLOW ("#FFEF00"),
    GREEN  ("#00F11D"),
    BLUE   ("#0079FF"),
    PURPLE ("#A800FF"),
    BLACK  ("#000000"),
    WHITE  ("#FFFFFF");
}
