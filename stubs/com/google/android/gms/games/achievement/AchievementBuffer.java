/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> entries = new ArrayList<>();
    boolean released;

    public AchievementBuffer(Map<String, Boolean> unlockedById) {
        for (Map.Entry<String, Boolean> entry : unlockedById.entrySet()) {
            entries.add(new Achievement(entry.getKey(), entry.getValue(), this));
        }
    }

    @Override
    public Iterator<Achievement> iterator() {
        return entries.iterator();
    }

    public void release() {
        released = true;
    }
}
