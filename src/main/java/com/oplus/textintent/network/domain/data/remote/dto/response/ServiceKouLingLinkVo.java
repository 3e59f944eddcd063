package com.oplus.textintent.network.domain.data.remote.dto.response;

import androidx.annotation.Keep;

import com.oplus.textintent.common.bean.TextContent;
import com.oplus.textintent.network.utils.Tracker;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Share-token lookup answer: the target platform, its deep link, card title and icon, and the track links.
 */
@Keep
public class ServiceKouLingLinkVo {
    private PlatformBeen platform;
    private String deeplink;
    private String title;
    private CardIcon cardIcon;
    private List<CpsTrackVO> tracks;
    private TextContent textContent;

    public PlatformBeen getPlatform() {
        return platform;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getTitle() {
        return title;
    }

    public CardIcon getCardIcon() {
        return cardIcon;
    }

    public List<CpsTrackVO> getTracks() {
        return tracks;
    }

    public TextContent getTextContent() {
        return textContent;
    }

    public void setTextContent(TextContent textContent) {
        this.textContent = textContent;
    }

    /** The first link of the track of this event, or null. */
    public String getTrackUrl(int event) {
        if (tracks != null) {
            for (CpsTrackVO track : tracks) {
                // A matching track with a null or empty URL list is skipped, and the search goes
                // on to later tracks of the same event.
                if (track.getEvent() == event && track.getUrls() != null && !track.getUrls().isEmpty()) {
                    // Only the first URL of the first usable track is returned.
                    return track.getUrls().get(0);
                }
            }
        }
        return null;
    }

    /** The result track link with the lookup time and the commit info filled in. */
    public String getTrackUrl(int event, long consumeTime, String commitInfo) {
        String url = getTrackUrl(event);
        // Every occurrence of both placeholders is replaced. consumeTime 350 puts "350" where
        // PARA_TC stands. commitInfo is URL-encoded, so "a b&c" becomes "a+b%26c", and null
        // becomes empty text.
        return url == null ? null : url.replace(Tracker.PARA_TC, String.valueOf(consumeTime))
                .replace(Tracker.PARA_SC, commitInfo == null ? "" : URLEncoder.encode(commitInfo, StandardCharsets.UTF_8));
    }

    @Keep
    public static class CardIcon {
        private String largeIcon;

        public String getLargeIcon() {
            return largeIcon;
        }
    }
}
