package sampler.command;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;

import sampler.util.Reflection;

/**
 * What the region scan matches against and how it reports a match.
 */
final class ScanFilters
{
    /**
     * A region file name such as "r.-1.2.mca"; group 1 is the region x, group 2 the region z.
     */
    static final Pattern REGION_FILE_PATTERN = Pattern.compile("^r\\.(-?\\d+)\\.(-?\\d+)\\.mca$");

    /**
     * The game's own map from tile entity id (as saved in the "id" tag) to class, so tile
     * entities registered later are found too.
     */
    static final Map<String, Class<?>> tileEntityClasses = Reflection.getStaticField(TileEntity.class, "field_145855_i");

    /**
     * NBT types as {@link NBTTagCompound#func_150297_b} takes them.
     */
    private static final int TAG_STRING = 8;
    private static final int TAG_ANY_NUMBER = 99;

    private ScanFilters()
    {
    }

    /**
     * True when the tag has every key of the filter with the given value. The filter is
     * key=value[,key=value...], e.g. "Item=5,CustomName=Box"; a value matches a string tag by
     * text and a number tag by numeric value ("5" and "5.0" both match 5). A key without "=value"
     * only needs to be present.
     */
    static boolean matchesNbt(NBTTagCompound tag, String filter)
    {
        // The filter is split on commas first, so a value can't contain a comma. Empty parts, e.g.
        // in "a=1,,b=2", are skipped.
        for (String part: filter.split(","))
        {
            int split = part.indexOf('=');
            // Keys and values are trimmed, so "Item = 5" matches like "Item=5".
            String key = (split < 0 ? part : part.substring(0, split)).trim();

            if (key.isEmpty())
            {
                continue;
            }

            if (split < 0)
            {
                if (!tag.func_150296_c().contains(key))
                {
                    return false;
                }
                continue;
            }

            String value = part.substring(split + 1).trim();

            if (tag.func_150297_b(key, TAG_STRING))
            {
                if (!tag.func_74779_i(key).equals(value))
                {
                    return false;
                }
            }
            else if (tag.func_150297_b(key, TAG_ANY_NUMBER))
            {
                double number;
                try
                {
                    // Text that isn't a number never matches a number tag.
                    number = Double.parseDouble(value);
                }
                catch (NumberFormatException ex)
                {
                    return false;
                }

                // Exact double comparison: "5" and "5.0" both match 5, and "NaN" never matches.
                if (tag.func_74769_h(key) != number)
                {
                    return false;
                }
            }
            else
            {
                // Missing, or a compound, list or array: no single value to compare.
                return false;
            }
        }

        return true;
    }

    static String describeTileEntity(Integer dim, int x, int y, int z, Class<?> type)
    {
        // Locale.ROOT keeps the digits the same whatever the default locale.
        return String.format(Locale.ROOT, "%s at %d, %d, %d in dimension %d", type.getName(), x, y, z, dim);
    }

    static String describeEntity(Integer dim, double x, double y, double z, Class<?> type)
    {
        // %.2f rounds to two places, e.g. 1.5 shows as 1.50.
        return String.format(Locale.ROOT, "%s at %.2f, %.2f, %.2f in dimension %d", type.getName(), x, y, z, dim);
    }

    static String describeBlock(Integer dim, int x, int y, int z, int meta, Class<?> type)
    {
        return String.format(Locale.ROOT, "%s:%d at %d, %d, %d in dimension %d", type.getName(), meta, x, y, z, dim);
    }
}
