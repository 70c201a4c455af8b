/*
 * Computes where each tile goes when up to nine square pictures are packed into one square image.
 * A caller gets the tile side as a fraction of the whole from size, then asks offset for each
 * picture's top-left corner, passing that fraction and the total side length. Four or fewer
 * pictures sit in rows of two and more sit in rows of three, with a short top row centred. The
 * class keeps no state; every result comes from the arguments and the two constant ratios.
 */
package com.selmelia.jalvilio.android.view.CombineBitmap;

/**
 * 组合头像的布局计算
 *
 */
public class PuzzleLayout
{
    public static final String TAG = PuzzleLayout.class.getSimpleName();

    /** 间距占总长度的比例. */
    public static final float MSPACINGRATIO = 0.04f;

    /**
     * 最多可组合的图片数.
     *
     * @return
     */
    public static int max()
    {
        return 9;
    }

    /** 单张图片边长占总长度的比例. */
    private static final float[] sizes = {0.44f, 0.29333332f};

    /**
     * <特定大小的长度跟最大长度的百分比>.
     *
     * @return
     */
    public static float size(int n)
    {
        // Counts above four take the three-per-row ratio; four or fewer, zero and negatives
        // included, take the two-per-row one.
        return sizes[n > 4 ? 1 : 0];
    }

    /**
     * <偏移>.
     *
     * @param n 图片总数
     * @param i 图片序号
     * @param bitmapWidth 总边长
     * @param singleLen 单张图片边长比例
     * @return
     */
    public static float[] offset(int n, int i, float bitmapWidth, float singleLen)
    {
        // With bitmapWidth 100 and the three-per-row ratio, width is about 29.33, onestroke 4 and
        // secondstroke 2; the examples below use these numbers.
        float width = bitmapWidth * singleLen;
        float onestroke = bitmapWidth * MSPACINGRATIO;
        float secondstroke = onestroke / 2.0f;
        float[] result = {0, 0};
        switch (n)
        {
            case 1:
                result[0] = (bitmapWidth - width) / 2.0f;
                result[1] = (bitmapWidth - width) / 2.0f;
                break;
            case 2:
                // Two tiles sit side by side and are centred vertically: with side 100 and ratio
                // 0.44, index 0 lands at x 4 and index 1 at x 52, both at y 28.
                result[0] = i % 2 * width + (i % 2 + 1) * onestroke;
                result[1] = (bitmapWidth - width) / 2.0f;
                break;
            case 3:
                // Index 0 is centred alone on the top row and indices 1 and 2 fill the bottom row,
                // the (i + 1) % 2 term putting index 1 in the left column.
                if (i > 0)
                {
                    result[0] = (i + 1) % 2 * width + ((i + 1) % 2 + 1) * onestroke;
                    result[1] = width + 2 * onestroke;
                }
                else
                {
                    result[0] = (bitmapWidth - width) / 2.0f;
                    result[1] = onestroke;
                }
                break;
            case 4:
                if (i > 1)
                {
                    result[0] = i % 2 * width + (i % 2 + 1) * onestroke;
                    result[1] = width + 2 * onestroke;
                }
                else
                {
                    result[0] = i % 2 * width + (i % 2 + 1) * onestroke;
                    result[1] = onestroke;
                }
                break;
            case 5:
                // Indices 0 and 1 form a centred upper pair at y about 19.67 (x 19.67 and 51), and
                // indices 2 to 4 fill a lower row at y 51 with x 4, 35.33 and 66.67, so the two
                // rows are centred as a block.
                if (i > 1)
                {
                    result[0] = (i + 1) % 3 * secondstroke + onestroke + (i + 1) % 3 * width;
                    result[1] = bitmapWidth / 2.0f - secondstroke / 2.0f - width + (secondstroke + width);
                }
                else
                {
                    result[0] = bitmapWidth / 2.0f - secondstroke / 2.0f - width + i * (secondstroke + width);
                    result[1] = bitmapWidth / 2.0f - secondstroke / 2.0f - width;
                }

                break;
            case 6:
                if (i > 2)
                {
                    result[0] = i % 3 * secondstroke + onestroke + i % 3 * width;
                    result[1] = bitmapWidth / 2.0f - secondstroke / 2.0f - width + (secondstroke + width);
                }
                else
                {
                    result[0] = i % 3 * secondstroke + onestroke + i % 3 * width;
                    result[1] = bitmapWidth / 2.0f - secondstroke / 2.0f - width;
                }
                break;
            case 7:
                // Index 0 is centred alone at y 4, indices 1 to 3 sit at y about 35.33 and 4 to 6
                // at about 66.67; the (i + 2) % 3 term puts indices 1 and 4 in the left column.
                if (i > 3)
                {
                    result[0] = (i + 2) % 3 * secondstroke + onestroke + (i + 2) % 3 * width;
                    result[1] = (secondstroke + width) * 2 + onestroke;
                }
                else
                {
                    if (i > 0)
                    {
                        result[0] = (i + 2) % 3 * secondstroke + onestroke + (i + 2) % 3 * width;
                        result[1] = onestroke + secondstroke + width;
                    }
                    else
                    {
                        result[0] = (bitmapWidth - width) / 2.0f;
                        result[1] = onestroke;
                    }
                }

                break;
            case 8:
                // Indices 0 and 1 form a centred pair on the top row, and the (i + 1) % 3 term
                // puts indices 2 and 5 in the left column of the middle and bottom rows.
                if (i > 4)
                {
                    result[0] = (i + 1) % 3 * secondstroke + onestroke + (i + 1) % 3 * width;
                    result[1] = (secondstroke + width) * 2 + onestroke;
                }
                else
                {
                    if (i > 1)
                    {
                        result[0] = (i + 1) % 3 * secondstroke + onestroke + (i + 1) % 3 * width;
                        result[1] = onestroke + secondstroke + width;
                    }
                    else
                    {
                        result[0] = bitmapWidth / 2.0f - secondstroke / 2.0f - width + i * (secondstroke + width);
                        result[1] = onestroke;
                    }
                }
                break;
            case 9:
                // Nine pictures fill a plain three-by-three grid, with i % 3 giving the column and
                // the index band giving the row.
                if (i > 5)
                {
                    result[0] = i % 3 * secondstroke + onestroke + i % 3 * width;
                    result[1] = (secondstroke + width) * 2 + onestroke;
                }
                else
                {
                    if (i > 2)
                    {
                        result[0] = i % 3 * secondstroke + onestroke + i % 3 * width;
                        result[1] = onestroke + secondstroke + width;
                    }
                    else
                    {
                        result[0] = i % 3 * secondstroke + onestroke + i % 3 * width;
                        result[1] = onestroke;
                    }
                }
                break;
            // Counts outside one to nine leave the corner at {0, 0}.
            default:
                break;
        }
        return result;
    }
}
