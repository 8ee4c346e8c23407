package com.melrizo.player.vo;

import java.util.List;

/**
 * Answer of the music service's queue call.
 */
public class OptiSoundQueueResponse {
    public List<FeatureRest.AssetQueueItemRest> assetQueue;
}
