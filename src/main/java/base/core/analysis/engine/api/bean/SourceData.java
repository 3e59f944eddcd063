package base.core.analysis.engine.api.bean;

import androidx.annotation.Keep;

/**
 * The base of the inputs handed to an analysis engine.
 */
@Keep
public class SourceData {
}
