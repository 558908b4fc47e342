/*
 * Stand-in for Paper's io.papermc.paper.ServerBuildInfo: only its presence is checked (a Paper server).
 */
package io.papermc.paper;

/** Marker: the running server is Paper. */
public interface ServerBuildInfo {
}
