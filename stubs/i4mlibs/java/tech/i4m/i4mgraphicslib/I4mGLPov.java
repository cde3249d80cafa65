// Stand-in for the maker's i4mgraphicslib, which cannot be had; written from the app's call sites.
package tech.i4m.i4mgraphicslib;

/** The scene's point of view: whole map, or following the machine north up / machine up, 2D or 3D. */
public enum I4mGLPov {
    MAP, NORTH_UP_2D, NORTH_UP_3D, MACHINE_UP_2D, MACHINE_UP_3D
}
