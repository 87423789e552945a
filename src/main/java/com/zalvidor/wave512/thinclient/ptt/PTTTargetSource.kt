package com.zalvidor.wave512.thinclient.ptt

interface PTTTargetSource
{
    companion object
    {
        // Sources are kept in descending priority order, and two sources may not share a priority.
        const val PRIORITY_MIN: Int = 0
    }

    /**
     * The priority of this source.
     *
     * When a source is added to the PTTManager, its priority is used to
     * determine where it should be added in the chain. Sources added later
     * with a lower priority will be asked for a target [PTTTarget] later
     * in the chain.
     */
    val sourcePriority: Int

    /**
     * The [PTTTarget] for this source.
     *
     * This is used to determine which target the PTTManager should use
     * for audio transmission. Because many PTTTargetSources can be added,
     * this may or may not be the target that is used for transmission; the
     * first non-null target in priority order is used.
     */
    val pTTTarget: PTTTarget?
}
