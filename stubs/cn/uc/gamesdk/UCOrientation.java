package cn.uc.gamesdk;

/**
 * Stand-in for the channel's sign-in SDK (cn.uc.gamesdk), which no registry serves: only what
 * GameHelper calls.
 */
public enum UCOrientation {
    LANDSCAPE
}
