package ru.galvoria.instonmap.Models;

/**
 * The answer of GET /site/logout: exit is 1 when the session was closed.
 */
public class Exit {
    public int exit;
}
