/*
 * Extends SoundPool so a Callback can run when a sample finishes loading. load stores the callback
 * under the returned sample id, and the one listener set in the constructor looks that id up and
 * calls it. Samples loaded without a callback are not in the map and trigger nothing.
 */
package com.elberix.auxiliary;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.util.TreeMap;

public class AudioPool extends SoundPool
{
    private TreeMap<Integer, Callback>  callbacks_ = new TreeMap<Integer, Callback>();

    public AudioPool(int maxStreams, int streamType, int srcQuality)
    {
        super(maxStreams, streamType, srcQuality);

        setOnLoadCompleteListener(new OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The status argument is not checked, so the callback runs whatever the load
                // result.
                Callback  cb = callbacks_.get(sampleId);
                if (cb != null) { cb.call(); }
            }
        });
    }

    public int load (AssetFileDescriptor afd,
                     int priority,
                     Callback  cb)
    {
        int id = super.load(afd, priority);
        if (cb != null)
            callbacks_.put(id, cb);
        return id;
    }
}
