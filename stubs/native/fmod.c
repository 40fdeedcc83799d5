/*
 * Stand-in for the FMOD native library (libfmod.so). The game activity loads it before libgame;
 * this one only has to load.
 */
int fmod_standin_loaded = 1;
