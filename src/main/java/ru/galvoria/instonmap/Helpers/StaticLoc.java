/*
 * Holds one process-wide LocInfo in a static field, null until assigned.
 */
package ru.galvoria.instonmap.Helpers;

import ru.galvoria.instonmap.Models.LocInfo;

public class StaticLoc {
    public static LocInfo openCardsCoord;
}
