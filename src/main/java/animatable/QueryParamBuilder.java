/*
 * Keeps one ArrayList that addParam appends encoded key=value strings to and that createValue,
 * getKeyframes and isStatic read as a keyframe list. createValue and isStatic inspect only the
 * first entry, cast to FrameEntry.
 */
package animatable;

import frames.FrameEntry;

import keyframe.BaseAnimation;
import keyframe.ColorAnimation;
import keyframe.MultiKeyframeAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import params.ParamWriter;

import runtime.ParameterChecks;

public final class QueryParamBuilder implements KeyframeSource, ParamWriter {

    public final ArrayList params;

    public QueryParamBuilder(){
        params = new ArrayList();
    }

    public QueryParamBuilder(ArrayList arrayList) {

        // The given list is kept by reference, so later changes made through either side are seen
        // by both.
        params = arrayList;
    }

    @Override
    public void addParam(String key, String value) throws UnsupportedEncodingException {

        ParameterChecks.checkNotNullParameter(value, "value");

        // Only the value is URL-encoded, using UTF-8; for example, key "q" with value "a b" gives
        // "q=a+b".
        String formatted = String.format(Locale.US, "%s=%s",
            Arrays.copyOf(new Object[] { key, URLEncoder.encode(value, "UTF-8") }, 2));

        params.add(formatted);
    }

    @Override
    public BaseAnimation createValue() {

        // Needs at least one entry, since get(0) throws on an empty list; with no interpolators on
        // the first entry, a ColorAnimation in mode 1 is built instead of a multi-keyframe one.
        if (((FrameEntry) params.get(0)).hasNoInterpolators()) {
            return new ColorAnimation(params, 1);
        }

        return new MultiKeyframeAnimation(params);
    }

    @Override
    public List getKeyframes() {
        return this.params;
    }

    @Override
    public boolean isStatic() {

        return params.size() == 1 && ((FrameEntry) params.get(0)).hasNoInterpolators();
    }
}
