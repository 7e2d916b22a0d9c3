// Stand-in for the app's own server (not available): one notice as that server keeps it.
package server;

import java.util.HashSet;
import java.util.Set;

/**
 * A notice shown to every account: title, content, an optional image and the page it opens. Each
 * account reads it on its own, so the read state is kept per account.
 */
public final class Notice {

    private final int id;
    private final String title;
    private final String content;
    private final boolean withImage;
    private final Set<Integer> readBy = new HashSet<>();

    Notice(int id, String title, String content, boolean withImage) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.withImage = withImage;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** Whether the notice has an image (served at /web/notice/{id}.png). */
    public boolean hasImage() {
        return withImage;
    }

    public synchronized boolean isReadBy(int userId) {
        return readBy.contains(userId);
    }

    synchronized void markRead(int userId) {
        readBy.add(userId);
    }
}
