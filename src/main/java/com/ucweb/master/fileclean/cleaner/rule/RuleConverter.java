/*
 * Translates rule-model codes into the integer codes the native scanner takes, and builds a rule's
 * attribute list. buildAttributes walks the count, size, mode, type, mtime and atime parts in that
 * order, mapping each Region origin through toAttrCategory. Sizes are scaled by a power of 1000,
 * and times become absolute epoch millis counted back from now. An unsupported code in the size,
 * mode, type or time parts makes the whole result null, while unknown count kinds are dropped
 * without effect.
 */
package com.ucweb.master.fileclean.cleaner.rule;

import android.os.Environment;
import android.text.format.Time;

import com.ucweb.master.fileclean.rules.model.FileAttrPattern;
import com.ucweb.master.fileclean.rules.model.Region;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class RuleConverter {
    private static final String TAG = RuleConverter.class.getSimpleName();

    /**
     * Rule type 0 maps to source 1 and type 1 to source 2; any other type gives -1, which
     * startScan never uses as its source.
     */
    public static int toNativeSource(int fileRuleType) {
        int nativeSource = -1;
        switch (fileRuleType) {
            case 0:
                nativeSource = 1;
                break;
            case 1:
                nativeSource = 2;
                break;
        }
        return nativeSource;
    }

    /**
     * Only storage type 0 resolves, to the external storage directory; any other type gives null,
     * and startScan skips that path pattern.
     */
    public static String getStoragePath(int nativeFolType) {
        String path = null;
        switch (nativeFolType) {
            case 0:
                File fol = Environment.getExternalStorageDirectory();
                path = fol.getPath();
                break;
        }
        return path;
    }

    /**
     * Shifts name-pattern codes 0 to 3 up by one; anything else gives -1, which drops the rule
     * being built.
     */
    public static int toNativePattern(int fileRulePattern) {
        int pattern = -1;
        switch (fileRulePattern) {
            case 0:
                pattern = 1;
                break;
            case 1:
                pattern = 2;
                break;
            case 2:
                pattern = 3;
                break;
            case 3:
                pattern = 4;
                break;
        }
        return pattern;
    }

    /**
     * Remaps region origins 1 to 6 onto native attribute kinds; for example, origin 3 gives 1 and
     * origin 6 gives 7, the two-bound kind. Any other origin gives -1, which no caller's switch
     * accepts.
     */
    private static int toAttrCategory(int fileRuleRegionCategory) {
        int category = -1;
        switch (fileRuleRegionCategory) {
            case 1:
                category = 3;
                break;
            case 2:
                category = 5;
                break;
            case 3:
                category = 1;
                break;
            case 4:
                category = 4;
                break;
            case 5:
                category = 2;
                break;
            case 6:
                category = 7;
                break;
        }
        return category;
    }

    /**
     * Unit 2 gives 1000, unit 3 a million, unit 4 a billion, and any other unit 1. For example,
     * value 5 with unit 3 gives 5,000,000. The multiplication is done in long because base is
     * long.
     */
    private static long scaleByUnit(int value, int byteUnit) {
        long base = 1;
        switch (byteUnit) {
            case 2:
                base = 1000;
                break;
            case 3:
                base = 1000000;
                break;
            case 4:
                base = 1000000000;
                break;
        }
        return base * value;
    }

    /**
     * Steps back from the current local time by timeToGo units and clears every field below that
     * unit. Unit 1 counts seconds, 2 hours from the top of the hour, 3 days from midnight, and 4
     * months from midnight on the first; any other unit returns now. normalize folds negative
     * fields, so day 3 minus 5 lands in the previous month.
     */
    private static long timeAgoMillis(int timeToGo, int timeUnit) {
        Time time = new Time();
        time.setToNow();
        switch (timeUnit) {
            case 1:
                time.second -= timeToGo;
                break;
            case 2:
                time.hour -= timeToGo;
                time.minute = 0;
                time.second = 0;
                break;
            case 3:
                time.monthDay -= timeToGo;
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                break;
            case 4:
                time.month -= timeToGo;
                time.monthDay = 1;
                time.hour = 0;
                time.minute = 0;
                time.second = 0;
                break;
        }
        time.normalize(true);
        return time.toMillis(true);
    }

    public static ArrayList<RuleAttr<?>> buildAttributes(FileAttrPattern fileAttrPattern) {
        ArrayList<RuleAttr<?>> attrs = new ArrayList<RuleAttr<?>>();
        if (fileAttrPattern == null) {
            return attrs;
        }

        Collection<Region> counts = fileAttrPattern.getCount();
        if (counts != null) {
            for (Region count : counts) {
                int attrCategory = toAttrCategory(count.getOrigin());
                switch (attrCategory) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Counts use category 6 and pass the mapped kind as attrType; single-bound
                        // kinds carry only the bottom value.
                        attrs.add(new RuleAttr<Long>(6, attrCategory, count
                                .getBottom().longValue()));
                        break;
                    case 7:
                        // Kind 7 carries both bounds: the bottom as the first value and the top as
                        // the second.
                        attrs.add(new RuleAttr<Long>(6, attrCategory, count
                                .getBottom().longValue(), count.getTop().longValue()));
                        break;
                }
            }
        }

        Collection<Region> sizes = fileAttrPattern.getSize();
        if (sizes != null) {
            for (Region size : sizes) {
                int attrCategory = toAttrCategory(size.getOrigin());
                switch (attrCategory) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Sizes use category 1, with the bottom scaled by the right unit. For
                        // example, bottom 10 with unit 2 gives 10000. For kind 7, the top is
                        // scaled by the left unit.
                        attrs.add(new RuleAttr<Long>(1, attrCategory, scaleByUnit(
                                size.getBottom().intValue(), size.getRight().intValue())));
                        break;
                    case 7:
                        attrs.add(new RuleAttr<Long>(1, attrCategory, scaleByUnit(
                                size.getBottom().intValue(), size.getRight().intValue()), scaleByUnit(
                                size.getTop().intValue(), size.getLeft().intValue())));
                        break;
                    // Unlike counts, an unknown size kind rejects the whole pattern.
                    default:
                	return null;
                }
            }
        }

        Integer fileAttributes = fileAttrPattern.getMode();
        if (fileAttributes != null) {
            // Mode 1 becomes a category 2 Boolean true and mode 2 becomes false; any other value
            // rejects the pattern.
            switch (fileAttributes) {
                case 1:
                    attrs.add(new RuleAttr<Boolean>(2, 3, true));
                    break;
                case 2:
                    attrs.add(new RuleAttr<Boolean>(2, 3, false));
                    break;
                default:
                    return null;
            }
        }

        Integer fileType = fileAttrPattern.getType();
        if (fileType != null) {
            // Type 1 becomes a category 5 Boolean false and type 2 becomes true; type 3 adds no
            // condition, and anything else rejects the pattern.
            switch (fileType) {
                case 1:
                    attrs.add(new RuleAttr<Boolean>(5, 3, false));
                    break;
                case 2:
                    attrs.add(new RuleAttr<Boolean>(5, 3, true));
                    break;
                case 3:
                    break;
                default:
                    return null;
            }
        }

        Collection<Region> modifyTimes = fileAttrPattern.getMtime();
        if (modifyTimes != null) {
            for (Region modifyTime : modifyTimes) {
                int attrCategory = toAttrCategory(modifyTime.getOrigin());
                // Time parts leave out kind 3 (origin 1), so that origin rejects the pattern here
                // even though counts and sizes accept it.
                switch (attrCategory) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        // Modify times use category 3 with an absolute time; for example, bottom 7
                        // with unit 3 is midnight seven days ago. For kind 7, the bottom is
                        // counted with the right unit and the top with the left unit.
                        attrs.add(new RuleAttr<Long>(3, attrCategory,
                                timeAgoMillis(modifyTime.getBottom().intValue(), modifyTime
                                        .getRight().intValue())));
                        break;
                    case 7:
                        attrs.add(new RuleAttr<Long>(3, attrCategory,
                                timeAgoMillis(modifyTime.getBottom().intValue(), modifyTime
                                        .getRight().intValue()), timeAgoMillis(modifyTime.getTop().intValue(),
                                modifyTime.getLeft().intValue())));
                        break;
                    default:
                	return null;
                }
            }
        }

        Collection<Region> accessTimes = fileAttrPattern.getAtime();
        if (accessTimes != null) {
            for (Region accessTime : accessTimes) {
                int attrCategory = toAttrCategory(accessTime.getOrigin());
                switch (attrCategory) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        // Access times follow the same rules as modify times, under category 4.
                        attrs.add(new RuleAttr<Long>(4, attrCategory,
                                timeAgoMillis(accessTime.getBottom().intValue(), accessTime
                                        .getRight().intValue())));
                        break;
                    case 7:
                        attrs.add(new RuleAttr<Long>(4, attrCategory,
                                timeAgoMillis(accessTime.getBottom().intValue(),
                                        accessTime.getRight().intValue()), timeAgoMillis(
                                        accessTime.getTop().intValue(), accessTime.getLeft().intValue())));
                        break;
                    default:
                	return null;
                }
            }
        }

        // startScan sends the attributes to the native side in this list's order.
        return attrs;
    }
}
