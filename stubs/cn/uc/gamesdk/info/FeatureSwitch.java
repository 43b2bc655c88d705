package cn.uc.gamesdk.info;

/**
 * Stand-in for the channel's sign-in SDK (cn.uc.gamesdk), which no registry serves: only what
 * GameHelper calls.
 */
public class FeatureSwitch {
    public final boolean first;
    public final boolean second;

    public FeatureSwitch(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
