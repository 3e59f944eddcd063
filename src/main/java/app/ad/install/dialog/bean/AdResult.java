package app.ad.install.dialog.bean;

import java.util.List;

/**
 * The ad offer for one package: its download token and the exposure, click and download links to report.
 */
public record AdResult(String packageName, String downloadToken, List<String> exposureLinks,
                       List<String> clickLinks, List<String> downloadLinks) {
}
