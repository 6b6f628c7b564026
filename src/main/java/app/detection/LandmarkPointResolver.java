/*
 * Turns a flat array of interleaved x,y landmark coordinates into numbered points for drawing.
 * getPoint returns raw landmarks directly and builds each other id from lower ids, calling itself
 * recursively and combining points with PointGeometry's midpoint, interpolate, parallelPointAt and
 * intersection. Every result is stored in pointCache, raw or derived and null included, so a point
 * that many others depend on, such as 998 or 999, is computed once per landmark set. The cache is
 * keyed only by id, so clearCache has to run between different landmark arrays. The remaining
 * fields are drawing settings, most of which toString reports.
 */
package app.detection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;

import geometry.PointGeometry;

/**
 * Resolves point ids against one flat landmark array. Ids below 500 are raw landmarks; higher ids
 * are built from other ids through PointGeometry helpers and memoised in pointCache.
 */
public final class LandmarkPointResolver {
    /**
     * getPoint does not read drawRef, drawPoints, radius, drawLines, withSequence or
     * numOfSequence. toString reports all six.
     */
    public boolean drawRef;
    public boolean drawPoints;
    public int radius;
    public int[] lineIndices;
    public boolean drawLines;
    public ArrayList sequenceList;
    /**
     * The map is raw, with autoboxed Integer ids as keys and PointF values. It must be assigned
     * before getPoint or clearCache is called, since neither checks it for null.
     */
    public HashMap pointCache;           // HashMap<PointID, PointF> - cache resolved points
    public int numOfSequence;
    public boolean withSequence;
    /**
     * When true, getPoint derives only ids 998 and 999, from raw points 3 and 16 and from 4 and
     * 18. Any other id of 500 or more resolves to null, and that null is cached.
     */
    public boolean useAlternatePoints;

    /**
     * Must run whenever getPoint will be given a different landmarks array, or when
     * useAlternatePoints changes, because cached entries do not record the array or mode they came
     * from. The map instance itself is kept.
     */
    public final void clearCache() {
        this.pointCache.clear();
    }

    /**
     * A cache hit returns the stored PointF instance itself, so a caller that changes its fields
     * changes what later hits see. On a miss the point is computed, and its inputs may be resolved
     * through further getPoint calls that fill the cache along the way; then the result is stored.
     */
    public final PointF getPoint(int id, float[] landmarks) {
        HashMap cache = this.pointCache;
        // containsKey is used rather than testing get for null, so a cached null result is also
        // returned without being recomputed.
        if(cache.containsKey(id)) {
            return (PointF) cache.get(id);
        } else {
            PointF result = null;

            // Any id below 500, negative ones included, is read straight from the array: x at
            // landmarks[2*id] and y at landmarks[2*id+1]. For example, id 10 reads elements 20 and
            // 21. An index outside the array throws ArrayIndexOutOfBoundsException.
            if(id < 500) {
                result = new PointF(landmarks[id * 2], landmarks[id * 2 + 1]);
            } else {
                if(this.useAlternatePoints) {
                    if(id == 998) {
                        result = PointGeometry.midpoint(this.getPoint(3, landmarks), this.getPoint(16, landmarks));
                    } else if(id == 999) {
                        result = PointGeometry.midpoint(this.getPoint(4, landmarks), this.getPoint(18, landmarks));
                    }
                } else {
                    // In default mode, ids 500 to 512 are handled by this switch and 960 to 999 by
                    // the nested one. Any id outside both ranges, such as 700, leaves result null,
                    // and that null is still cached.
                    switch(id) {
                        case 500:
                            // Ids 500, 501 and 502 all step between 998 and 999, with factors
                            // 0.15, 0.7 and 0.9. After the first of them is resolved, both inputs
                            // come from the cache.
                            result = PointGeometry.interpolate(this.getPoint(998, landmarks), this.getPoint(999, landmarks), 0.15D);
                            break;
                        case 501:
                            result = PointGeometry.interpolate(this.getPoint(998, landmarks), this.getPoint(999, landmarks), 0.7D);
                            break;
                        case 502:
                            result = PointGeometry.interpolate(this.getPoint(998, landmarks), this.getPoint(999, landmarks), 0.9D);
                            break;
                        case 503:
                            // Arguments are evaluated left to right, so 997 is resolved first. The
                            // 998 lookup then computes the midpoint of 997 and 999 and gets 997 as
                            // a cache hit.
                            result = PointGeometry.midpoint(this.getPoint(997, landmarks), this.getPoint(998, landmarks));
                            break;
                        case 504:
                            result = PointGeometry.interpolate(this.getPoint(12, landmarks), this.getPoint(19, landmarks), 0.25D);
                            break;
                        case 505:
                            result = PointGeometry.interpolate(this.getPoint(15, landmarks), this.getPoint(16, landmarks), 0.25D);
                            break;
                        case 506:
                            // 506 needs 967 and 968, which in turn need 969, 970, 507, 508, 972,
                            // 973, 512, 991 and 965. One request here can therefore fill many
                            // cache entries, raw and derived, in a single pass.
                            result = PointGeometry.midpoint(this.getPoint(967, landmarks), this.getPoint(968, landmarks));
                            break;
                        case 507:
                            result = PointGeometry.midpoint(this.getPoint(965, landmarks), this.getPoint(41, landmarks));
                            break;
                        case 508:
                            result = PointGeometry.midpoint(this.getPoint(39, landmarks), this.getPoint(972, landmarks));
                            break;
                        case 509:
                            result = PointGeometry.midpoint(this.getPoint(39, landmarks), this.getPoint(41, landmarks));
                            break;
                        case 510:
                            result = PointGeometry.midpoint(this.getPoint(44, landmarks), this.getPoint(41, landmarks));
                            break;
                        case 511:
                            result = PointGeometry.midpoint(this.getPoint(19, landmarks), this.getPoint(20, landmarks));
                            break;
                        case 512:
                            // 512 steps from 991 toward raw point 20 by 0.45, and 991 itself reads
                            // raw points 21, 20, 31, 41, 10 and 53. Both 972 and 973 build on 512.
                            result = PointGeometry.interpolate(this.getPoint(991, landmarks), this.getPoint(20, landmarks), 0.45D);
                            break;
                        default:
                            // Ids 960 to 999 live in this nested switch, and several of them, 998
                            // and 999 above all, are inputs to the 500-range cases. Because each
                            // id is resolved on demand, callers may request ids in any order.
                            switch(id) {
                                case 960:
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(999, landmarks), this.getPoint(68, landmarks), this.getPoint(69, landmarks));
                                    // 960 and 962 take an intersection and then shift its y, by
                                    // minus 2 for 960 and plus 2 for 962. Each shift builds a new
                                    // PointF and leaves the object returned by intersection
                                    // untouched.
                                    result = new PointF(result.x, (float) (result.y - (double) 2.0F));
                                    break;
                                case 961:
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(999, landmarks), this.getPoint(73, landmarks), this.getPoint(74, landmarks));
                                    break;
                                case 962:
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(999, landmarks), this.getPoint(61, landmarks), this.getPoint(62, landmarks));
                                    result = new PointF(result.x, (float) (result.y + (double) 2.0F));
                                    break;
                                case 963:
                                    result = PointGeometry.midpoint(this.getPoint(53, landmarks), this.getPoint(57, landmarks));
                                    break;
                                case 964:
                                    result = PointGeometry.midpoint(this.getPoint(22, landmarks), this.getPoint(41, landmarks));
                                    break;
                                case 965:
                                    result = PointGeometry.midpoint(this.getPoint(23, landmarks), this.getPoint(41, landmarks));
                                    break;
                                case 966:
                                    // 966, 967 and 968 pass a factor of 1.75, above 1, unlike the
                                    // fractions used in most cases. 974, 975 and 976 likewise pass
                                    // 1.6, 1.4 and 1.3, and 999 passes 2.8.
                                    result = PointGeometry.interpolate(this.getPoint(46, landmarks), this.getPoint(506, landmarks), 1.75D);
                                    break;
                                case 967:
                                    result = PointGeometry.interpolate(this.getPoint(969, landmarks), this.getPoint(508, landmarks), 1.75D);
                                    break;
                                case 968:
                                    result = PointGeometry.interpolate(this.getPoint(970, landmarks), this.getPoint(44, landmarks), 1.75D);
                                    break;
                                case 969: {
                                    // The pattern here is shared by 969, 970, 981, 982 and 984 to
                                    // 991. Each parallelPointAt call gets a reference pair, an
                                    // anchor point and the anchor's x plus 1. The anchor and the
                                    // returned point then form one of the pairs handed to
                                    // intersection. Most of these cases use the pairs 10 and 53 or
                                    // 31 and 41 as references. The second lookup of an anchor, 508
                                    // here, is a cache hit.
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(508, landmarks), this.getPoint(508, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(507, landmarks), this.getPoint(507, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(508, landmarks), firstProjection, this.getPoint(507, landmarks), secondProjection);
                                    break;
                                }
                                case 970: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(44, landmarks), this.getPoint(44, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(507, landmarks), this.getPoint(507, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(44, landmarks), firstProjection, this.getPoint(507, landmarks), secondProjection);
                                    break;
                                }
                                case 971:
                                    result = PointGeometry.midpoint(this.getPoint(44, landmarks), this.getPoint(996, landmarks));
                                    break;
                                case 972:
                                    result = PointGeometry.interpolate(this.getPoint(39, landmarks), this.getPoint(512, landmarks), 0.33D);
                                    // 972 keeps the x of its interpolation but replaces y with
                                    // 973's y minus 2, writing into the object interpolate
                                    // returned before it is cached. 973 uses the same two points
                                    // in swapped order, 512 then 39, with the same 0.33 factor.
                                    result.y = this.getPoint(973, landmarks).y - 2.0F;
                                    break;
                                case 973:
                                    result = PointGeometry.interpolate(this.getPoint(512, landmarks), this.getPoint(39, landmarks), 0.33D);
                                    break;
                                case 974:
                                    // 974 rests on 980 and 979. 980 needs 981 and 505, and 981
                                    // needs 983 and 504, so this chain crosses into the first
                                    // switch. 977, 978 and 979 are three steps along the same 18
                                    // to 56 pair, at 0.9, 0.65 and 0.25.
                                    result = PointGeometry.interpolate(this.getPoint(980, landmarks), this.getPoint(979, landmarks), 1.6D);
                                    break;
                                case 975:
                                    result = PointGeometry.interpolate(this.getPoint(65, landmarks), this.getPoint(978, landmarks), 1.4D);
                                    break;
                                case 976:
                                    result = PointGeometry.interpolate(this.getPoint(65, landmarks), this.getPoint(977, landmarks), 1.3D);
                                    break;
                                case 977:
                                    result = PointGeometry.interpolate(this.getPoint(18, landmarks), this.getPoint(56, landmarks), 0.9D);
                                    break;
                                case 978:
                                    result = PointGeometry.interpolate(this.getPoint(18, landmarks), this.getPoint(56, landmarks), 0.65D);
                                    break;
                                case 979:
                                    result = PointGeometry.interpolate(this.getPoint(18, landmarks), this.getPoint(56, landmarks), 0.25D);
                                    break;
                                case 980:
                                    result = PointGeometry.intersection(this.getPoint(981, landmarks), this.getPoint(17, landmarks), this.getPoint(55, landmarks), this.getPoint(505, landmarks));
                                    break;
                                case 981: {
                                    PointF projection = PointGeometry.parallelPointAt(this.getPoint(11, landmarks), this.getPoint(12, landmarks), this.getPoint(983, landmarks), this.getPoint(983, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(983, landmarks), projection, this.getPoint(55, landmarks), this.getPoint(504, landmarks));
                                    break;
                                }
                                case 982: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(995, landmarks), this.getPoint(983, landmarks), this.getPoint(994, landmarks), this.getPoint(994, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(57, landmarks), this.getPoint(57, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(994, landmarks), firstProjection, this.getPoint(57, landmarks), secondProjection);
                                    break;
                                }
                                case 983:
                                    result = PointGeometry.interpolate(this.getPoint(67, landmarks), this.getPoint(12, landmarks), 0.3D);
                                    break;
                                case 984: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(503, landmarks), this.getPoint(503, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(21, landmarks), this.getPoint(21, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(503, landmarks), firstProjection, this.getPoint(21, landmarks), secondProjection);
                                    break;
                                }
                                case 985: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(998, landmarks), this.getPoint(998, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(22, landmarks), this.getPoint(22, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(998, landmarks), firstProjection, this.getPoint(22, landmarks), secondProjection);
                                    break;
                                }
                                case 986:
                                    // 986 resolves 500 first, then 990. Because 990 uses 500 as
                                    // its anchor, that lookup is already a cache hit; 987 and raw
                                    // point 23 follow.
                                    result = PointGeometry.intersection(this.getPoint(500, landmarks), this.getPoint(990, landmarks), this.getPoint(987, landmarks), this.getPoint(23, landmarks));
                                    break;
                                case 987: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(999, landmarks), this.getPoint(999, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(11, landmarks), this.getPoint(11, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(999, landmarks), firstProjection, this.getPoint(11, landmarks), secondProjection);
                                    break;
                                }
                                case 988: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(502, landmarks), this.getPoint(502, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(13, landmarks), this.getPoint(13, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(502, landmarks), firstProjection, this.getPoint(13, landmarks), secondProjection);
                                    break;
                                }
                                case 989: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(501, landmarks), this.getPoint(501, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(15, landmarks), this.getPoint(15, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(501, landmarks), firstProjection, this.getPoint(15, landmarks), secondProjection);
                                    break;
                                }
                                case 990: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(500, landmarks), this.getPoint(500, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(18, landmarks), this.getPoint(18, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(500, landmarks), firstProjection, this.getPoint(18, landmarks), secondProjection);
                                    break;
                                }
                                case 991: {
                                    PointF firstProjection = PointGeometry.parallelPointAt(this.getPoint(31, landmarks), this.getPoint(41, landmarks), this.getPoint(21, landmarks), this.getPoint(21, landmarks).x + 1.0F);
                                    PointF secondProjection = PointGeometry.parallelPointAt(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(20, landmarks), this.getPoint(20, landmarks).x + 1.0F);
                                    result = PointGeometry.intersection(this.getPoint(21, landmarks), firstProjection, this.getPoint(20, landmarks), secondProjection);
                                    break;
                                }
                                case 992:
                                    result = PointGeometry.midpoint(this.getPoint(19, landmarks), this.getPoint(20, landmarks));
                                    break;
                                case 993:
                                    result = PointGeometry.interpolate(this.getPoint(10, landmarks), this.getPoint(12, landmarks), 0.65D);
                                    break;
                                case 994:
                                    // 994 steps from 995 toward raw point 10 by 0.5, so resolving
                                    // 994 resolves 995 first. 982 then finds both in the cache.
                                    result = PointGeometry.interpolate(this.getPoint(995, landmarks), this.getPoint(10, landmarks), 0.5D);
                                    break;
                                case 995:
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(999, landmarks), this.getPoint(983, landmarks), this.getPoint(7, landmarks));
                                    break;
                                case 996:
                                    // 996 and 997 share the line through 10 and 53, crossed with
                                    // 31 to 41 and 22 to 26 respectively. 997 feeds 998, and
                                    // through it 503 and 985.
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(31, landmarks), this.getPoint(41, landmarks));
                                    break;
                                case 997:
                                    result = PointGeometry.intersection(this.getPoint(10, landmarks), this.getPoint(53, landmarks), this.getPoint(22, landmarks), this.getPoint(26, landmarks));
                                    break;
                                case 998:
                                    // In default mode 998 is the midpoint of 997 and 999, while
                                    // the alternate mode uses 3 and 16. The same id therefore
                                    // means a different point depending on useAlternatePoints.
                                    result = PointGeometry.midpoint(this.getPoint(997, landmarks), this.getPoint(999, landmarks));
                                    break;
                                case 999:
                                    // 999 comes only from raw points 10 and 53, with factor 2.8.
                                    // Many other derived ids read it, among them 998, 500 to 502,
                                    // 960 to 962, 987 and 995.
                                    result = PointGeometry.interpolate(this.getPoint(10, landmarks), this.getPoint(53, landmarks), 2.8D);
                            }
                    }
                }
            }

            // The result is stored whatever it is, null included, so a repeated request for an
            // unhandled id returns the cached null from the containsKey branch.
            cache.put(id, result);

            return result;
        }
    }

    /**
     * The output leaves out lineIndices, sequenceList, useAlternatePoints and the cache contents.
     */
    public final String toString() {
        return "DrawRef: " + this.drawRef + " DrawPoints: " + this.drawPoints + " Radius: " + this.radius + " DrawLines: " + this.drawLines + " WithSequence: " + this.withSequence + " NumOfSequence: " + this.numOfSequence;
    }
}
