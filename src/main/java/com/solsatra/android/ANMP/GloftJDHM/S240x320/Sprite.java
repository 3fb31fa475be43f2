package com.solsatra.android.ANMP.GloftJDHM.S240x320;

import platform.graphics.gl.GlContextHolder;
import platform.graphics.gl.Graphics;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite
{
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static byte[] byteBuffer;
    private static int boundLeft;
    private static int boundTop;
    private static int boundRight;
    private static int boundBottom;
    private static int[][] slotIndices;
    private static int[] slotCounts;
    private static Sprite[][] slotSprites;
    private static int savedFrame;
    static int maxLineWidth;
    private static int totalHeight;
    private static short[] wrapBuffer;
    // x/y pairs of the four corners of a transformed quad
    private static float[] quadCoords;
    private static int[] transformTable;
    private static int[] flipXTable;
    private static int[] flipYTable;
    private static int[] rotateTable;
    private static int[] frameCoords;
    private static boolean unusedFlag;
    private static char splitChar;
    private static int textStartIndex;
    private static int textEndIndex;
    private static int textLimit;
    private static int measureMode;
    private short[] widthsShort;
    private short[] heightsShort;
    private byte[] widthsByte;
    private byte[] heightsByte;
    private short[] auxData;
    private short[] auxIndex;
    private byte[] childCountBytes;
    private short[] childCountShorts;
    private short[] groupStarts;
    private byte[] rectBytes;
    private short[] rectShorts;
    private byte[] pointBytes;
    private short[] pointShorts;
    private short[] pointStarts;
    private byte[] frameIdBytes;
    private short[] frameIdShorts;
    private byte[] flagBytes;
    private short[] offsetXShort;
    private short[] offsetYShort;
    private byte[] offsetXByte;
    private byte[] offsetYByte;
    private byte[] paletteIds;
    private byte[] groupCounts;
    private short[] groupOffsets;
    private byte[] partFrames;
    private byte[] partTypes;
    private int itemCount;
    private short[] texOffsetX;
    private short[] texOffsetY;
    private GlTexture[][] textures;
    private byte[] partKinds;
    private byte[] partTextureIds;
    private int[] partExtras;
    private byte sequenceCount;
    private byte[][] sequenceBuffers;
    private int lineHeightBase;
    private short[] partXShorts;
    private short[] partYShorts;
    private byte[] partXBytes;
    private byte[] partYBytes;
    private byte[] partModes;
    private short[][] remaps;
    private short[][] remapsShort;
    private byte[][] remapsByte;
    private int activeRemap;
    private byte[] frameData;
    private int[] frameDataOffsets;
    private byte[][] sequenceData;
    private int flagsB;
    private int flagsA;
    private int[][][] pixelCache;
    private byte[] rawPixels;
    private int frameCount;
    private int[] colorCounts;
    private int currentFrameValue;
    private boolean hasAlpha;
    private boolean hasSemiAlpha;
    private int mode;
    private short formatId;
    private int[] codeMasks;
    private int[] codeShifts;
    private int[][][] textureCache;
    private int lineSpacing;
    private int letterSpacing;
    private int spaceWidth;
    private int baselineOffset;
    private short[][] glyphMapS;
    private short glyphCountS;
    private int[][] glyphMapI;
    private int glyphCountI;
    private int pixelTotal = 0;
    private boolean underlineOn = false;
    private boolean boldOn = false;
    private byte[] scratch = null;
    private int scale = -1;
    private boolean rawMode = true;

    static
    {
        quadCoords = new float[8];
        transformTable = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
        flipXTable = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
        flipYTable = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
        rotateTable = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
        frameCoords = new int[4];
        unusedFlag = true;
        splitChar = '|';
        textStartIndex = -1;
        textEndIndex = -1;
        textLimit = -1;
        measureMode = 0;
    }

    private void allocPixelCache(int slots)
    {
        if(pixelCache == null)
            pixelCache = new int[slots][FeatureFlags.maxSprites][];
    }

    private int findAuxOffset(int id)
    {
        if(auxIndex != null)
        {
            for(int j = 0; j < auxIndex.length; j += 2)
                if(auxIndex[j] == id)
                    return auxIndex[j + 1];
        }
        return -1;
    }

    private int decodePalette(int pos, byte[] data, int fmt, int numColors, int slot)
    {
        for(int j = 0; j < frameCount; j++)
        {
            pixelCache[slot][j] = new int[numColors];
            int[] ai = pixelCache[slot][j];
            // 0x8888: ARGB 8888
            if(FeatureFlags.enableMapB && fmt == -30584)
            {
                for(int k = 0; k < numColors; k++)
                {
                    int color = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                    if((color & 0xff000000) != 0xff000000)
                    {
                        hasAlpha = true;
                        if((color & 0xff000000) != 0)
                            hasSemiAlpha = true;
                    }
                    ai[k] = color;
                }
            } else
            // 0x4444: ARGB 4444
            if(FeatureFlags.enableMapC && fmt == 17476)
            {
                for(int k = 0; k < numColors; k++)
                {
                    short value = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    if((0xf000 & value) != 61440)
                    {
                        hasAlpha = true;
                        if((0xf000 & value) != 0)
                            hasSemiAlpha = true;
                    }
                    ai[k] = value & 0xf | ((0xf000 & value) << 16 | (0xf000 & value) << 12 | (value & 0xf00) << 12 | (value & 0xf00) << 8
                            | (value & 0xf0) << 8 | (value & 0xf0) << 4 | (value & 0xf) << 4);
                }
            } else
            // 0x5515: ARGB 1555
            if(FeatureFlags.enableMapD && fmt == 21781)
            {
                for(int k = 0; k < numColors; k++)
                {
                    short value = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    int alpha = 0xff000000;
                    if((0x8000 & value) != 32768)
                    {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int color = alpha | (value & 0x7c00) << 9 | (value & 0x3e0) << 6 | (value & 0x1f) << 3;
                    if(color == 0xf800f8)
                        color = 0xff00ff;
                    ai[k] = color;
                }
            } else
            // 0x6505: RGB 565, magenta is transparent
            if(FeatureFlags.enableMapE && fmt == 25861)
            {
                for(int k = 0; k < numColors; k++)
                {
                    short value = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    int alpha = 0xff000000;
                    if((0xffff & value) == 63519)
                    {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int color = alpha | (0xf800 & value) << 8 | (value & 0x7e0) << 5 | (value & 0x1f) << 3;
                    if(color == 0xf800f8)
                        color = 0xff00ff;
                    ai[k] = color;
                }
            }
            GLLib.onLoadStep();
        }
        return pos;
    }

    private static int lineEnd(short[] lines, int i)
    {
        return lines[i * 3 + 1];
    }

    private void drawFrameItem(Graphics graphics, int groupId, int itemIndex, float x, float y, int transform)
    {
        int idx = frameIndex(groupId, itemIndex);
        int flags = flagsOf(idx);
        int rawId = frameIdOf(idx);
        if(FeatureFlags.enablePaletteIds && (flagsB & 0x4000) != 0 && (mode & 0x10) == 0)
            currentFrameValue = paletteIds[idx] & 0xff;
        float remapOx = 0.0F;
        float remapOy = 0.0F;
        int drawFrame;
        if(FeatureFlags.enableMenuE && (!FeatureFlags.enableServerB || (flags & 0x10) == 0) && activeRemap >= 0)
        {
            if((flagsA & 0x40000) != 0)
            {
                if((flagsA & 0x80000) != 0)
                {
                    remapOx = remapsShort[activeRemap][rawId << 1];
                    remapOy = remapsShort[activeRemap][(rawId << 1) + 1];
                } else
                {
                    remapOx = remapsByte[activeRemap][rawId << 1];
                    remapOy = remapsByte[activeRemap][(rawId << 1) + 1];
                }
            }
            drawFrame = remaps[activeRemap][rawId];
        } else
        {
            drawFrame = rawId;
        }
        int rawW;
        int rawH;
        if(FeatureFlags.enableServerB && (flags & 0x10) != 0)
        {
            rawW = 0;
            rawH = 0;
        } else
        {
            rawW = FeatureFlags.enableAiE ? widthsShort[drawFrame] & 0xffff : widthsByte[drawFrame] & 0xff;
            rawH = FeatureFlags.enableAiE ? heightsShort[drawFrame] & 0xffff : heightsByte[drawFrame] & 0xff;
        }
        float offX = frameX(idx) + remapOx;
        float offY = frameY(idx) + remapOy;
        int w;
        int h;
        if((flags & 4) != 0)
        {
            h = rawW;
            w = rawH;
        } else
        {
            h = rawH;
            w = rawW;
        }
        if((transform & 1) != 0)
        {
            flags = flags & ~7 | flipXTable[flags & 7];
            offX = -offX - w;
        }
        if((transform & 2) != 0)
        {
            flags = flags & ~7 | flipYTable[flags & 7];
            offY = -offY - h;
        }
        float dx;
        float dy;
        if((transform & 4) != 0)
        {
            flags = flags & ~7 | rotateTable[flags & 7];
            dx = -offY - h;
            dy = offX;
        } else
        {
            dx = offX;
            dy = offY;
        }
        if(FeatureFlags.enableUiB && (GLLib.effectFlags & 0x2000) != 0 && (!FeatureFlags.enableServerE || measureMode != 1) && GLLib.effectParams[13][5] == 0)
        {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            if(GLLib.effectParams[13][6] % GLLib.effectPeriod != 0)
            {
                GLLib.effectParams[16][1] = (int)-dx;
                GLLib.effectParams[16][2] = (int)-dy;
            }
            dx = dx * scaleX / 100.0F;
            dy = dy * scaleY / 100.0F;
        }
        if(FeatureFlags.enableUiC && (GLLib.effectFlags & 0x8000) != 0 && measureMode != 1)
        {
            float pivotX = GLLib.effectParams[15][1];
            float pivotY = GLLib.effectParams[15][2];
            float pivotW = GLLib.effectParams[15][3];
            float pivotH = GLLib.effectParams[15][4];
            float angle = GLLib.effectParams[15][5];
            float scale2 = GLLib.effectParams[15][6];
            int refW = rectWidth(groupId);
            int refH = rectHeight(groupId);
            int refX;
            if(FeatureFlags.enableMenuC)
            {
                refX = (flagsB & 0x400) == 0 && (mode & 4) == 0 ? (int)rectBytes[groupId << 2] : (int)rectShorts[groupId << 2];
            } else
            {
                measureGroup(frameCoords, groupId, 0, 0);
                refX = frameCoords[0];
            }
            int refY;
            if(FeatureFlags.enableMenuC)
            {
                refY = (flagsB & 0x400) == 0 && (mode & 4) == 0 ? (int)rectBytes[(groupId << 2) + 1] : (int)rectShorts[(groupId << 2) + 1];
            } else
            {
                measureGroup(frameCoords, groupId, 0, 0);
                refY = frameCoords[1];
            }
            float relX = dx - refX;
            float relY = dy - refY;
            GLLib.transformPoint(x, y, pivotX, pivotY, pivotW, pivotH, angle, scale2, relX, relY, refW, refH);
            quadCoords[0] = GLLib.transformedX;
            quadCoords[1] = GLLib.transformedY;
            GLLib.transformPoint(x, y, pivotX, pivotY, pivotW, pivotH, angle, scale2, relX + w, relY, refW, refH);
            quadCoords[2] = GLLib.transformedX;
            quadCoords[3] = GLLib.transformedY;
            GLLib.transformPoint(x, y, pivotX, pivotY, pivotW, pivotH, angle, scale2, relX + w, relY + h, refW, refH);
            quadCoords[4] = GLLib.transformedX;
            quadCoords[5] = GLLib.transformedY;
            GLLib.transformPoint(x, y, pivotX, pivotY, pivotW, pivotH, angle, scale2, relX, relY + h, refW, refH);
            quadCoords[6] = GLLib.transformedX;
            quadCoords[7] = GLLib.transformedY;
        } else
        {
            x += dx;
            y += dy;
        }
        if(FeatureFlags.enableServerB && (flags & 0x10) != 0)
        {
            drawGroup(graphics, drawFrame, x, y, flags & 0xf);
            return;
        }
        int rmode = flags & 0xf;
        frameCoords[0] = rawW;
        frameCoords[1] = rawH;
        if(FeatureFlags.enableMenuE && activeRemap >= 0)
            rawId = remaps[activeRemap][rawId];
        int bboxW = frameCoords[0];
        int bboxH = frameCoords[1];
        float drawW;
        float drawH;
        if((rmode & 4) != 0)
        {
            drawW = bboxH;
            drawH = bboxW;
        } else
        {
            drawW = bboxW;
            drawH = bboxH;
        }
        if(FeatureFlags.enableServerE && measureMode == 1)
        {
            if(FeatureFlags.enableServerG && (FeatureFlags.enableServerG && partKinds != null ? partKinds[rawId] : 0) == 5)
            {
                x -= drawW / 2.0F;
                y -= drawH / 2.0F;
            }
            if(x < boundLeft)
                boundLeft = (int)x;
            if(y < boundTop)
                boundTop = (int)y;
            if(x + drawW > boundRight)
                boundRight = (int)(x + drawW);
            if(y + drawH > boundBottom)
                boundBottom = (int)(y + drawH);
        } else
        if(FeatureFlags.enableServerG && (FeatureFlags.enableServerG && partKinds != null ? partKinds[rawId] : 0) != 0 && graphics != null)
        {
            int color = partExtras[rawId];
            GLLib.setColor(color);
            switch(partKinds[rawId])
            {
            case 1:
                GLLib.drawRect(x, y, drawW - 1.0F, drawH - 1.0F);
                break;

            case 2:
                if((color & 0xff000000) != 0xff000000 && (color & 0xff000000) != 0)
                {
                    GLLib.setAlphaColor(color);
                    GLLib.fillAlphaRect(x, y, drawW, drawH);
                    break;
                }
                GLLib.fillRect(x, y, drawW, drawH);
                break;

            case 3:
            case 4:
            {
                int auxPos = findAuxOffset(rawId);
                if(auxPos != -1)
                {
                    int startAngle = auxData[auxPos];
                    int arcAngle = auxData[auxPos + 1];
                    if((rmode & 1) != 0)
                        startAngle = 90 - startAngle;
                    if((rmode & 2) != 0)
                    {
                        startAngle = -startAngle;
                        arcAngle = -arcAngle;
                    }
                    if((rmode & 4) != 0)
                        startAngle -= 90;
                    if(partKinds[rawId] == 3)
                        GLLib.drawArc(x, y, drawW, drawH, startAngle, arcAngle);
                    else
                        GLLib.fillArc(x, y, drawW, drawH, startAngle, arcAngle);
                }
                break;
            }

            case 6:
            case 7:
            {
                int auxPos = findAuxOffset(rawId);
                if(auxPos != -1)
                {
                    float ax = auxData[auxPos];
                    float ay = auxData[auxPos + 1];
                    float bx = auxData[auxPos + 2];
                    float by = auxData[auxPos + 3];
                    float ox;
                    if((rmode & 1) != 0)
                    {
                        ax = -ax;
                        bx = -bx;
                        ox = x + (Math.abs(ax) > Math.abs(bx) ? Math.abs(ax) : Math.abs(bx));
                    } else
                    {
                        ox = x;
                    }
                    float oy;
                    if((rmode & 2) != 0)
                    {
                        ay = -ay;
                        by = -by;
                        oy = y + (Math.abs(ay) > Math.abs(by) ? Math.abs(ay) : Math.abs(by));
                    } else
                    {
                        oy = y;
                    }
                    float px1;
                    float py1;
                    float px2;
                    float py2;
                    float baseX;
                    float baseY;
                    if((rmode & 4) != 0)
                    {
                        float span = Math.abs(ay) > Math.abs(by) ? Math.abs(ay) : Math.abs(by);
                        px1 = -ay;
                        py1 = ax;
                        px2 = -by;
                        py2 = bx;
                        baseY = y + (ox - x);
                        baseX = x - (oy - y) + span;
                    } else
                    {
                        px1 = ax;
                        py1 = ay;
                        px2 = bx;
                        py2 = by;
                        baseX = ox;
                        baseY = oy;
                    }
                    if(partKinds[rawId] == 6)
                    {
                        GLLib.drawLine(baseX, baseY, baseX + px1, baseY + py1);
                        GLLib.drawLine(px1 + baseX, py1 + baseY, baseX + px2, baseY + py2);
                        GLLib.drawLine(baseX, baseY, baseX + px2, baseY + py2);
                        break;
                    }
                    GLLib.fillTriangle(baseX, baseY, px1 + baseX, py1 + baseY, px2 + baseX, py2 + baseY);
                }
                break;
            }

            case 8:
            {
                float lineX1 = x + drawW;
                float lineY1 = y + drawH;
                float lineX2;
                if((rmode & 1) != 0)
                {
                    lineX2 = lineX1;
                    lineX1 = x;
                } else
                {
                    lineX2 = x;
                }
                float lineY2 = y;
                if((rmode & 2) == 0)
                {
                    float tmp = lineY1;
                    lineY1 = lineY2;
                    lineY2 = tmp;
                }
                if((rmode & 4) == 0)
                {
                    float tmp = lineX1;
                    lineX1 = lineX2;
                    lineX2 = tmp;
                }
                GLLib.drawLine(lineX1, lineY1, lineX2, lineY2);
                break;
            }

            case 9:
            {
                int auxPos = findAuxOffset(rawId);
                if(auxPos != -1)
                {
                    int gradColor = auxData[auxPos] & 0xffff | auxData[auxPos + 1] << 16 & ~0xffff;
                    short gradDir = auxData[auxPos + 2];
                    int colorA;
                    if((rmode & 1) != 0 && gradDir < 2)
                    {
                        colorA = gradColor;
                    } else
                    {
                        colorA = color;
                        color = gradColor;
                    }
                    int colorB;
                    if((rmode & 2) != 0 && gradDir > 1)
                    {
                        colorB = color;
                    } else
                    {
                        colorB = colorA;
                        colorA = color;
                    }
                    int gradType;
                    if(gradDir == 0)
                        gradType = 4;
                    else
                    if(gradDir == 1)
                        gradType = 8;
                    else
                    if(gradDir == 2)
                        gradType = 16;
                    else
                        gradType = 32;
                    if((rmode & 4) != 0)
                    {
                        if(gradType == 4)
                            gradType = 16;
                        else
                        if(gradType == 8)
                            gradType = 32;
                        else
                        if(gradType == 16)
                            gradType = 8;
                        else
                        if(gradType == 32)
                            gradType = 4;
                    }
                    if(colorB >>> 24 == 255 && colorA >>> 24 == 255)
                    {
                        GLLib.fillGradient(x, y, drawW, drawH, colorB, colorA, gradType);
                        break;
                    }
                    GLLib.fillGradientAlpha(x, y, drawW, drawH, colorB, colorA, gradType);
                }
                break;
            }

            default:
                break;
            }
        } else
        if(FeatureFlags.enableMenuD && (flagsB & 0x20000000) != 0)
        {
            if((rmode & 4) == 0)
            {
                float tmp = drawW;
                drawW = drawH;
                drawH = tmp;
            }
            int uvOffX;
            if(FeatureFlags.enableAiD && (flagsB & 0x20) != 0)
                uvOffX = 0xffff & texOffsetX[rawId];
            else
                uvOffX = 0;
            int uvOffY;
            if(FeatureFlags.enableAiD && (flagsB & 0x20) != 0)
                uvOffY = 0xffff & texOffsetY[rawId];
            else
                uvOffY = 0;
            byte textureId = partTextureIds == null ? (byte)0 : partTextureIds[rawId];
            GlTexture texture = textures[currentFrameValue][textureId];
            if(texture != null)
            {
                boolean scaled;
                if(FeatureFlags.enableUiB && (GLLib.effectFlags & 0x2000) != 0)
                {
                    GLLib.setScale(GLLib.getScaleX(), GLLib.getScaleY(), GLLib.effectParams[13][5] != 0);
                    scaled = true;
                } else
                {
                    scaled = false;
                }
                boolean fogOn;
                boolean tintOn;
                if(FeatureFlags.enableUiA && (GLLib.effectFlags & 0x80000) != 0)
                {
                    int overrideColor = GLLib.effectParams[19][0];
                    float oa = (overrideColor >>> 24) / 255.0F;
                    float or = (overrideColor >> 16 & 0xff) / 255.0F;
                    float og = (overrideColor >> 8 & 0xff) / 255.0F;
                    float ob = (overrideColor & 0xff) / 255.0F;
                    if(GLLib.effectParams[19][1] == 0)
                    {
                        GLLib.setBlendMode(4);
                        GlContextHolder.getGl().glColor4f(or, og, ob, oa);
                        fogOn = false;
                        tintOn = true;
                    } else
                    {
                        GLLib.flush();
                        GL10 gl = GlContextHolder.getGl();
                        // GL_FOG, GL_FOG_COLOR, GL_FOG_START, GL_FOG_END
                        gl.glEnable(2912);
                        gl.glFogfv(2918, FloatBuffer.wrap(new float[]{or, og, ob, 1.0F}));
                        gl.glFogf(2915, -oa);
                        gl.glFogf(2916, 1.0F - oa);
                        fogOn = true;
                        tintOn = false;
                    }
                } else
                {
                    fogOn = false;
                    tintOn = false;
                }
                if(FeatureFlags.enableUiC && (GLLib.effectFlags & 0x8000) != 0 && measureMode != 1)
                    GLLib.drawTextureQuad(texture, uvOffX, uvOffY, (int)drawH, (int)drawW, transformTable[rmode & 7], quadCoords[0], quadCoords[1], quadCoords[2], quadCoords[3], quadCoords[4],
                            quadCoords[5], quadCoords[6], quadCoords[7]);
                else
                    GLLib.drawTexture(texture, uvOffX, uvOffY, (int)drawH, (int)drawW, transformTable[rmode & 7], x, y, 20);
                GLLib.setBlendMode(1);
                if(scaled)
                    GLLib.setScale(100.0F, 100.0F, false);
                if(tintOn)
                {
                    GLLib.flush();
                    GlContextHolder.getGl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                }
                if(fogOn)
                {
                    GLLib.flush();
                    GlContextHolder.getGl().glDisable(2912);
                }
            }
        }
    }

    private void drawStringAt(Graphics graphics, String s, int x, int y, int anchor, boolean save)
    {
        if(s == null)
            return;
        int drawY;
        if(FeatureFlags.enableServerK)
        {
            if(FeatureFlags.enableUiB && scale >= 0)
                drawY = y + (baselineOffset * scale >> 8);
            else
                drawY = y + baselineOffset;
        } else
        {
            drawY = y - frameY(0);
        }
        boolean hasString = s != null;
        measureText(s, null);
        if((anchor & 0x2b) != 0)
        {
            if((anchor & 8) != 0)
                x -= maxLineWidth;
            else
            if((anchor & 1) != 0)
                x -= maxLineWidth >> 1;
            if((anchor & 0x20) != 0)
                drawY -= totalHeight;
            else
            if((anchor & 2) != 0)
                drawY -= totalHeight >> 1;
        }
        if(save)
            savedFrame = currentFrameValue;
        int i = textStartIndex >= 0 ? textStartIndex : 0;
        int end;
        if(hasString)
            end = textEndIndex >= 0 ? textEndIndex : s.length();
        else
            end = textEndIndex >= 0 ? textEndIndex : ((char[])null).length;
        int limit = textLimit >= 0 && end > textLimit ? textLimit : end;
        int currentX = x;
        for(; i < limit; i++)
        {
            char c;
            if(hasString)
                c = s.charAt(i);
            else
                c = ((char[])null)[i];
            if(FeatureFlags.enableStoreA && c == '\\')
            {
                i++;
                char next;
                if(hasString)
                    next = s.charAt(i);
                else
                    next = ((char[])null)[i];
                if(next == '_')
                    underlineOn = !underlineOn;
                else
                if(next == '^')
                    boldOn = !boldOn;
                else
                    setFrame((next & 0xff) - 48);
            } else
            if(!FeatureFlags.enableSplitChar || c != splitChar)
            {
                int frameId;
                if(c > ' ')
                {
                    if(FeatureFlags.enableServerK)
                        frameId = glyphIndex(c);
                    else
                        frameId = ((byte[])null)[c] & 0xff;
                } else
                {
                    if(c == ' ')
                    {
                        if(underlineOn)
                        {
                            if(FeatureFlags.enableServerK)
                            {
                                int underlineId = glyphIndex(95);
                                drawGroup(graphics, underlineId, (scaledSpaceWidth() - textWidth(underlineId) >> 1) + currentX, drawY, 0);
                            } else
                            {
                                int underlineId = ((byte[])null)[95] & 0xff;
                                drawFrameItem(graphics, 0, underlineId, (float)((scaledSpaceWidth() - textWidth(underlineId) >> 1) + currentX), (float)drawY, 0);
                            }
                        }
                        currentX += scaledSpaceWidth();
                        continue;
                    }
                    if(c == '\n')
                    {
                        drawY = lineGap() + scaledLineHeight() + drawY;
                        currentX = x;
                        continue;
                    }
                    // \u0001 selects a palette, 0xff restores the saved one
                    if(c == '\u0001')
                    {
                        i++;
                        char next;
                        if(hasString)
                            next = s.charAt(i);
                        else
                            next = ((char[])null)[i];
                        if(next < frameCount)
                            setFrame(next);
                        if(next == '\u00ff')
                            currentFrameValue = savedFrame;
                        continue;
                    }
                    // \u0002 is followed by a raw glyph index
                    if(c != '\u0002')
                        continue;
                    i++;
                    if(hasString)
                        frameId = s.charAt(i);
                    else
                        frameId = ((char[])null)[i];
                }
                if(FeatureFlags.enableServerJ)
                {
                    if(FeatureFlags.enableServerK)
                    {
                        if(frameId > rectCount())
                            frameId = 0;
                    } else
                    if(frameId >= childCount(0))
                        frameId = 0;
                }
                if(FeatureFlags.enableServerK)
                {
                    drawGroup(graphics, frameId, currentX, drawY, 0);
                    if(underlineOn)
                    {
                        int underlineId = glyphIndex(95);
                        drawGroup(graphics, underlineId, (textWidth(frameId) - textWidth(underlineId) >> 1) + currentX, drawY, 0);
                    }
                    if(boldOn)
                    {
                        currentX++;
                        drawGroup(graphics, frameId, currentX, drawY, 0);
                    }
                    currentX += textWidth(frameId) + scaledLetterSpacing();
                } else
                {
                    if(underlineOn)
                    {
                        int underlineId = ((byte[])null)[95] & 0xff;
                        drawFrameItem(graphics, 0, underlineId, (float)((textWidth(frameId) - textWidth(underlineId) >> 1) + currentX), (float)drawY, 0);
                    }
                    drawFrameItem(graphics, 0, frameId, (float)currentX, (float)drawY, 0);
                    currentX += textWidth(frameId) + scaledLetterSpacing();
                }
            }
        }
        if(save)
            currentFrameValue = savedFrame;
    }

    static int[] getIntBuffer(int[] buffer)
    {
        if(intBuffer == null)
            intBuffer = new int[FeatureFlags.heapLimit];
        return intBuffer;
    }

    static short[] getShortBuffer()
    {
        if(shortBuffer == null)
            shortBuffer = new short[FeatureFlags.heapLimit];
        return shortBuffer;
    }

    static void initMapTables()
    {
        if(FeatureFlags.enableMapA)
        {
            slotIndices = new int[3][];
            slotSprites = new Sprite[3][];
            slotCounts = new int[3];
        }
    }

    static void resetSeparator()
    {
        if(FeatureFlags.enableSplitChar)
            splitChar = '|';
    }

    private void updateMetrics()
    {
        baselineOffset = -frameYAt(0, 0);
        lineHeightBase = frameYAt(0, 1) + baselineOffset;
        if(FeatureFlags.enableServerK)
            lineSpacing = frameYAt(0, 2) - frameYAt(0, 1);
        else
            lineSpacing = (FeatureFlags.enableAiE ? heightsShort[0] & 0xffff : heightsByte[0] & 0xff) >> 1;
        spaceWidth = FeatureFlags.enableServerK ? groupX(glyphIndex(32), 0) : FeatureFlags.enableAiE ? widthsShort[0] & 0xffff : widthsByte[0] & 0xff;
    }

    private int scaledLetterSpacing()
    {
        return FeatureFlags.enableUiB && scale >= 0 ? letterSpacing * scale >> 8 : letterSpacing;
    }

    private static int lineOffset(short[] lines, int i)
    {
        return lines[i * 3 + 2];
    }

    private boolean decodeImage(int slot, byte[] data, int offset, int w, int h)
    {
        int out = 0;
        int pixelCount = w * h;
        if(FeatureFlags.enableMenuB)
        {
            if(intBuffer == null)
                intBuffer = new int[FeatureFlags.heapLimit];
        } else
        if(byteBuffer == null)
            byteBuffer = new byte[FeatureFlags.heapLimit];
        int[] palette = null;
        if(FeatureFlags.enableMenuB)
        {
            palette = (int[])getPixels(slot, currentFrameValue);
            if(palette == null)
                return false;
        }
        int color = 0;
        byte index = 0;
        if(FeatureFlags.enableMapI && formatId == 25840)
        {
            // palette index in the low bits, run length in the high bits
            while(out < pixelCount)
            {
                int value = data[offset++] & 0xff;
                if(FeatureFlags.enableMenuB)
                    color = palette[codeMasks[slot] & value];
                else
                    index = (byte)(codeMasks[slot] & value);
                int run = value >> codeShifts[slot];
                while(run-- >= 0)
                {
                    if(FeatureFlags.enableMenuB)
                        intBuffer[out++] = color;
                    else
                        byteBuffer[out++] = index;
                }
            }
        } else
        if(FeatureFlags.enableAiC && formatId == 10225)
        {
            while(out < pixelCount)
            {
                int value = data[offset++] & 0xff;
                if(value > 127)
                {
                    int entry = data[offset++] & 0xff;
                    if(FeatureFlags.enableMenuB)
                        color = palette[entry];
                    else
                        index = (byte)entry;
                    int run = value - 128;
                    while(run-- > 0)
                    {
                        if(FeatureFlags.enableMenuB)
                            intBuffer[out++] = color;
                        else
                            byteBuffer[out++] = index;
                    }
                    continue;
                }
                if(FeatureFlags.enableMenuB)
                    intBuffer[out++] = palette[value];
                else
                    byteBuffer[out++] = (byte)value;
            }
        } else
        if(FeatureFlags.enableAiB && formatId == 22258)
        {
            int src = offset - 1;
            int last = pixelCount - 1;
            int dst = -1;
            while(dst < last)
            {
                src++;
                int run = data[src];
                if(run < 0)
                {
                    run += 128;
                    do
                    {
                        if(FeatureFlags.enableMenuB)
                            intBuffer[++dst] = palette[data[++src] & 0xff];
                        else
                            byteBuffer[++dst] = data[++src];
                    } while(--run > 0);
                    continue;
                }
                if(FeatureFlags.enableMenuB)
                    color = palette[data[src + 1] & 0xff];
                else
                    index = data[src + 1];
                src++;
                do
                {
                    if(FeatureFlags.enableMenuB)
                        intBuffer[++dst] = color;
                    else
                        byteBuffer[++dst] = index;
                } while(--run > 0);
            }
        } else
        if(FeatureFlags.enableFormat4Bit && formatId == 5632)
        {
            int bytes = ((pixelCount & 1) == 0 ? 0 : 2) + pixelCount >> 1;
            while(--bytes >= 0)
            {
                byte b = data[offset++];
                if(FeatureFlags.enableMenuB)
                {
                    intBuffer[out++] = palette[b >> 4 & 0xf];
                    intBuffer[out++] = palette[b & 0xf];
                } else
                {
                    byteBuffer[out++] = (byte)(b >> 4 & 0xf);
                    byteBuffer[out++] = (byte)(b & 0xf);
                }
            }
        } else
        if(FeatureFlags.enableMapH && formatId == 1024)
        {
            int bytes = ((pixelCount & 3) == 0 ? 0 : 4) + pixelCount >> 2;
            while(--bytes >= 0)
            {
                byte b = data[offset++];
                if(FeatureFlags.enableMenuB)
                {
                    intBuffer[out++] = palette[b >> 6 & 3];
                    intBuffer[out++] = palette[b >> 4 & 3];
                    intBuffer[out++] = palette[b >> 2 & 3];
                    intBuffer[out++] = palette[b & 3];
                } else
                {
                    byteBuffer[out++] = (byte)(b >> 6 & 3);
                    byteBuffer[out++] = (byte)(b >> 4 & 3);
                    byteBuffer[out++] = (byte)(b >> 2 & 3);
                    byteBuffer[out++] = (byte)(b & 3);
                }
            }
        } else
        if(FeatureFlags.enableMapF && formatId == 512)
        {
            int bytes = ((pixelCount & 7) == 0 ? 0 : 8) + pixelCount >> 3;
            while(--bytes >= 0)
            {
                byte b = data[offset++];
                if(FeatureFlags.enableMenuB)
                {
                    intBuffer[out++] = palette[b >> 7 & 1];
                    intBuffer[out++] = palette[b >> 6 & 1];
                    intBuffer[out++] = palette[b >> 5 & 1];
                    intBuffer[out++] = palette[b >> 4 & 1];
                    intBuffer[out++] = palette[b >> 3 & 1];
                    intBuffer[out++] = palette[b >> 2 & 1];
                    intBuffer[out++] = palette[b >> 1 & 1];
                    intBuffer[out++] = palette[b & 1];
                } else
                {
                    byteBuffer[out++] = (byte)(b >> 7 & 1);
                    byteBuffer[out++] = (byte)(b >> 6 & 1);
                    byteBuffer[out++] = (byte)(b >> 5 & 1);
                    byteBuffer[out++] = (byte)(b >> 4 & 1);
                    byteBuffer[out++] = (byte)(b >> 3 & 1);
                    byteBuffer[out++] = (byte)(b >> 2 & 1);
                    byteBuffer[out++] = (byte)(b >> 1 & 1);
                    byteBuffer[out++] = (byte)(b & 1);
                }
            }
        } else
        if(FeatureFlags.enableAiG && formatId == 22018)
        {
            int remaining = pixelCount;
            while(--remaining >= 0)
            {
                if(FeatureFlags.enableMenuB)
                    intBuffer[out++] = palette[data[offset++] & 0xff];
                else
                    byteBuffer[out++] = data[offset++];
            }
            return true;
        } else
        if(FeatureFlags.enableAiH && formatId == -23978)
        {
            // color runs followed by a separate alpha stream
            int src = offset;
            while(out < pixelCount)
            {
                int value = data[src++] & 0xff;
                if(value > 127)
                {
                    int run = value - 128;
                    while(run-- > 0)
                    {
                        if(FeatureFlags.enableMenuB)
                            intBuffer[out++] = palette[data[src++] & 0xff];
                        else
                            byteBuffer[out++] = data[src++];
                    }
                } else
                {
                    if(FeatureFlags.enableMenuB)
                        color = palette[data[src] & 0xff];
                    else
                        index = data[src];
                    src++;
                    int run = value;
                    while(run-- > 0)
                    {
                        if(FeatureFlags.enableMenuB)
                            intBuffer[out++] = color;
                        else
                            byteBuffer[out++] = index;
                    }
                }
            }
            int px = 0;
            while(px < pixelCount)
            {
                int value = data[src++] & 0xff;
                if(value == 254)
                {
                    int run = data[src++] & 0xff;
                    int alpha = data[src++] & 0xff;
                    while(run-- > 0)
                    {
                        if(FeatureFlags.enableMenuB)
                        {
                            intBuffer[px] = alpha << 24 | intBuffer[px] & 0xffffff;
                            px++;
                        }
                    }
                    continue;
                }
                if(FeatureFlags.enableMenuB)
                {
                    intBuffer[px] = value << 24 | intBuffer[px] & 0xffffff;
                    px++;
                }
            }
        }
        return true;
    }

    private static int lineWidth(short[] lines, int i)
    {
        return lines[i * 3 + 3];
    }

    private int frameIndex(int group, int part)
    {
        return groupStarts[group] + part;
    }

    private int groupX(int group, int part)
    {
        return frameX(groupStarts[group]);
    }

    private void ensureFlagArrays(int size)
    {
        if(partKinds == null)
        {
            partKinds = new byte[size];
            for(int j = 0; j < size; j++)
                partKinds[j] = 0;
        }
        if(partExtras == null)
            partExtras = new int[size];
    }

    private Object getPixels(int slot, int frame)
    {
        int[] ai = null;
        if(frame >= 0 && frame < frameCount)
        {
            if(FeatureFlags.enableMenuD && (flagsB & 0x20000000) != 0 && !(FeatureFlags.enableMenuA && (flagsA & 0x100000) != 0))
            {
                if(rawPixels != null)
                {
                    int count = colorCounts[0];
                    ai = new int[count];
                    int pos = frame * (count * 3 + 4 + (count + 4));
                    for(int j = 0; j < count; j++)
                    {
                        ai[j] = (rawPixels[pos] & 0xff) << 16 | (rawPixels[pos + 1] & 0xff) << 8 | rawPixels[pos + 2] & 0xff;
                        pos += 3;
                    }
                    pos += 4;
                    for(int k = 0; k < count; k++)
                        ai[k] = (rawPixels[pos++] & 0xff) << 24 | ai[k];
                }
            } else
            if(pixelCache != null && frame < pixelCache[slot].length)
                ai = pixelCache[slot][frame];
        }
        return ai;
    }

    private int childCount(int group)
    {
        return !FeatureFlags.enableAiI && (!FeatureFlags.enableShortChildCounts || (flagsB & 0x800) == 0) ? childCountBytes[group] & 0xff : (int)childCountShorts[group];
    }

    static void setSlotCount(int slot, int count)
    {
        if(FeatureFlags.enableMapA)
        {
            slotCounts[slot] = count;
            slotIndices[slot] = new int[count];
            slotSprites[slot] = new Sprite[count];
            for(int i = 0; i < slotIndices[slot].length; i++)
                slotIndices[slot][i] = -1;
        }
    }

    private int partX(int idx)
    {
        return FeatureFlags.enableServerC && (flagsB & 0x40000) != 0 ? (int)partXShorts[idx] : (int)partXBytes[idx];
    }

    private int partY(int idx)
    {
        return FeatureFlags.enableServerC && (flagsB & 0x40000) != 0 ? (int)partYShorts[idx] : (int)partYBytes[idx];
    }

    private int frameX(int idx)
    {
        return FeatureFlags.enableServerF ? (int)offsetXShort[idx] : (int)offsetXByte[idx];
    }

    private int frameY(int idx)
    {
        return FeatureFlags.enableServerF ? (int)offsetYShort[idx] : (int)offsetYByte[idx];
    }

    private int frameIdOf(int idx)
    {
        int flags = flagsOf(idx);
        int id;
        if(FeatureFlags.enableServerA && (flagsB & 0x100000) != 0)
            id = frameIdShorts[idx];
        else
            id = frameIdBytes[idx] & 0xff;
        return FeatureFlags.enableFrameIdHighBits && (!FeatureFlags.enableServerA || (flagsB & 0x100000) == 0) ? id | (flags & 0xc0) << 2 : id;
    }

    private int flagsOf(int idx)
    {
        return flagBytes[idx] & 0xff;
    }

    private final int textWidth(int index)
    {
        int width;
        if(FeatureFlags.enableServerK)
        {
            width = FeatureFlags.enableUiB && scale >= 0 ? groupX(index, 0) * scale >> 8 : groupX(index, 0);
        } else
        {
            int frameId;
            if(FeatureFlags.enableServerA && (flagsB & 0x100000) != 0)
                frameId = frameIdShorts[index];
            else
                frameId = frameIdBytes[index] & 0xff;
            width = frameId >= itemCount ? 0
                    : FeatureFlags.enableUiB && scale >= 0 ? ((FeatureFlags.enableAiE ? widthsShort[frameId] & 0xffff : widthsByte[frameId] & 0xff) - frameX(index)) * scale >> 8
                    : (FeatureFlags.enableAiE ? widthsShort[frameId] & 0xffff : widthsByte[frameId] & 0xff) - frameX(index);
        }
        return width;
    }

    final void fillPoint(int regionId, int pointIndex, int[] out)
    {
        if(FeatureFlags.enablePoints && pointStarts != null && out != null)
        {
            short start = pointStarts[regionId];
            int count = pointStarts[regionId + 1] - start;
            if(count > 0 && pointIndex < count)
            {
                int pos = start + pointIndex << 2;
                if(FeatureFlags.enableServerF && (flagsB & 0x400) != 0)
                {
                    if(pointShorts != null)
                    {
                        out[0] = pointShorts[pos];
                        out[1] = pointShorts[pos + 1];
                        out[2] = pointShorts[pos + 2] & 0xffff;
                        out[3] = pointShorts[pos + 3] & 0xffff;
                    }
                } else
                if(pointBytes != null)
                {
                    out[0] = pointBytes[pos];
                    out[1] = pointBytes[pos + 1];
                    out[2] = pointBytes[pos + 2] & 0xff;
                    out[3] = pointBytes[pos + 3] & 0xff;
                }
            } else
            {
                out[0] = 0;
                out[1] = 0;
                out[2] = 0;
                out[3] = 0;
            }
        }
    }

    final void drawGroup(Graphics graphics, int groupId, float x, float y, int transform)
    {
        int count = childCount(groupId);
        if(count > 0)
        {
            for(int i = 0; i < count; i++)
                drawFrameItem(graphics, groupId, i, x, y, transform);
        }
    }

    final void drawPart(Graphics graphics, int groupId, int itemIndex, int x, int y, int transform)
    {
        int idx = groupOffsets[groupId] + itemIndex;
        int frameId = partFrames[idx] & 0xff;
        if(FeatureFlags.enableServerH)
            frameId |= (partModes[idx] & 0xc0) << 2;
        int px = partX(idx);
        int py = partY(idx);
        int partMode = partModes[idx] & 0xf;
        if(FeatureFlags.enableUiB && (GLLib.effectFlags & 0x2000) != 0 && GLLib.effectParams[13][5] == 0)
        {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            px = px * scaleX / 100;
            py = py * scaleY / 100;
        }
        drawGroup(graphics, frameId, px + x, py + y, partMode);
    }

    final void drawText(Graphics graphics, String s, int x, int y, int anchor)
    {
        drawStringAt(graphics, s, x, y, anchor, true);
    }

    final void drawWrapped(Graphics graphics, String s, short[] lines, int x, int y, int maxLines, int anchor, boolean flag)
    {
        short lineCount = lines[0];
        if(maxLines == -1)
            maxLines = lineCount;
        if(maxLines > lineCount)
            maxLines = lineCount;
        int textHeight = lineWidth(lines, 0);
        for(int j = 1; j < maxLines; j++)
            textHeight += lineWidth(lines, j) + lineGap();
        if((anchor & 0x20) != 0)
            y -= textHeight;
        else
        if((anchor & 2) != 0)
            y -= textHeight >> 1;
        savedFrame = currentFrameValue;
        int clipTop = GLLib.clipY;
        int clipBottom = GLLib.clipHeight + clipTop;
        int minY = clipTop - textHeight;
        int maxY = clipBottom + textHeight;
        for(int line = 0; line < lineCount && line <= maxLines - 1; line++)
        {
            textStartIndex = line > 0 ? lineEnd(lines, line - 1) : 0;
            textEndIndex = lineEnd(lines, line);
            if(textStartIndex < s.length() && s.charAt(textStartIndex) == '\n')
                textStartIndex++;
            y += line == 0 ? lineWidth(lines, line) - lineHeightBase : lineGap() + lineWidth(lines, line);
            if(y >= minY)
            {
                if(y > maxY)
                    break;
                int lineX;
                if((anchor & 0x2b) != 0)
                {
                    if(FeatureFlags.enableUiB && scale >= 0)
                    {
                        if((anchor & 8) != 0)
                            lineX = x - (lineOffset(lines, line) * scale >> 8);
                        else
                        if((anchor & 1) != 0)
                            lineX = x - (lineOffset(lines, line) * scale >> 9);
                        else
                            lineX = x;
                    } else
                    if((anchor & 8) != 0)
                        lineX = x - lineOffset(lines, line);
                    else
                    if((anchor & 1) != 0)
                        lineX = x - (lineOffset(lines, line) >> 1);
                    else
                        lineX = x;
                } else
                {
                    lineX = x;
                }
                drawStringAt(graphics, s, lineX, y, 0, false);
            }
        }
        textStartIndex = -1;
        textEndIndex = -1;
        textLimit = -1;
        currentFrameValue = savedFrame;
    }

    final void measureText(String s, char[] chars)
    {
        if(s == null)
            return;
        maxLineWidth = 0;
        totalHeight = scaledLineHeight();
        boolean hasString = s != null;
        int i = textStartIndex >= 0 ? textStartIndex : 0;
        int end = hasString ? textEndIndex >= 0 ? textEndIndex : s.length() : textEndIndex >= 0 ? textEndIndex : ((char[])null).length;
        boolean tempBold = boldOn;
        int currentWidth = 0;
        for(; i < end; i++)
        {
            char ch;
            if(hasString)
                ch = s.charAt(i);
            else
                ch = ((char[])null)[i];
            if(FeatureFlags.enableStoreA && ch == '\\')
            {
                i++;
                if((hasString ? s.charAt(i) : ((char[])null)[i]) == '^')
                    tempBold = !tempBold;
                continue;
            }
            int frameId;
            if(ch > ' ')
            {
                if(FeatureFlags.enableServerK)
                    frameId = glyphIndex(ch);
                else
                    frameId = ((byte[])null)[ch] & 0xff;
            } else
            {
                if(ch == ' ' || FeatureFlags.enableSplitChar && ch == splitChar)
                {
                    if(!FeatureFlags.enableSplitChar || ch == ' ')
                        currentWidth = scaledSpaceWidth() + currentWidth;
                    continue;
                }
                if(ch == ' ')
                {
                    currentWidth += scaledSpaceWidth();
                    continue;
                }
                if(ch == '\n')
                {
                    if(currentWidth > maxLineWidth)
                        maxLineWidth = currentWidth;
                    totalHeight += lineGap() + scaledLineHeight();
                    currentWidth = 0;
                    continue;
                }
                if(ch == '\u0001')
                {
                    i++;
                    continue;
                }
                if(ch != '\u0002')
                    continue;
                i++;
                if(hasString)
                    frameId = s.charAt(i);
                else
                    frameId = ((char[])null)[i];
            }
            if(FeatureFlags.enableServerK)
            {
                if(FeatureFlags.enableServerJ && frameId > rectCount())
                    frameId = 0;
                currentWidth += textWidth(frameId) + scaledLetterSpacing();
            } else
            {
                if(FeatureFlags.enableServerJ && frameId >= childCount(0))
                    frameId = 0;
                currentWidth += textWidth(frameId) + scaledLetterSpacing();
            }
            if(tempBold)
                currentWidth++;
        }
        if(currentWidth > maxLineWidth)
            maxLineWidth = currentWidth;
        if(FeatureFlags.enableServerK)
        {
            if(maxLineWidth > 0)
                maxLineWidth -= scaledLetterSpacing();
        } else
        if(maxLineWidth > 0)
            maxLineWidth -= scaledLetterSpacing();
    }

    final void measureGroup(int[] outExtents, int groupId, int x, int y)
    {
        boundLeft = Integer.MAX_VALUE;
        boundTop = Integer.MAX_VALUE;
        boundRight = Integer.MIN_VALUE;
        boundBottom = Integer.MIN_VALUE;
        measureMode = 1;
        drawGroup(null, groupId, (float)x, (float)y, 0);
        measureMode = 0;
        outExtents[0] = boundLeft;
        outExtents[1] = boundTop;
        outExtents[2] = boundRight;
        outExtents[3] = boundBottom;
    }

    final void measureFrame(int[] outExtents, int groupId, int partIndex, int x, int y)
    {
        boundLeft = Integer.MAX_VALUE;
        boundTop = Integer.MAX_VALUE;
        boundRight = Integer.MIN_VALUE;
        boundBottom = Integer.MIN_VALUE;
        measureMode = 1;
        drawPart(null, groupId, partIndex, 0, 0, 0);
        measureMode = 0;
        outExtents[0] = boundLeft;
        outExtents[1] = boundTop;
        outExtents[2] = boundRight;
        outExtents[3] = boundBottom;
    }

    final void loadTextLayout(short[] map)
    {
        if(FeatureFlags.enableServerK)
        {
            glyphCountS = map[0];
            glyphMapS = new short[glyphCountS][];
            int i = 1;
            for(int j = 0; j < glyphCountS; j++)
            {
                glyphMapS[j] = new short[2];
                glyphMapS[j][0] = map[i++];
                glyphMapS[j][1] = map[i++];
            }
            while(i < map.length)
            {
                short bucket = map[i++];
                short extra = map[i++];
                short[] temp = new short[(extra << 1) + 2];
                temp[0] = glyphMapS[bucket][0];
                temp[1] = glyphMapS[bucket][1];
                for(int l = 0; l < extra; l++)
                {
                    temp[(l << 1) + 2] = map[i++];
                    temp[(l << 1) + 3] = map[i++];
                }
                glyphMapS[bucket] = temp;
            }
            updateMetrics();
        }
    }

    // Result: [0] line count, then per line: end index, width, height
    final short[] wrapText(String s, int maxWidth, boolean flag)
    {
        if(wrapBuffer == null)
            wrapBuffer = new short[FeatureFlags.netBufferSize];
        int length = s.length();
        short lineW = 0;
        short lastIdx = 1;
        int minLineH = lineHeightBase;
        int breakPos = 0;
        boolean boldAtBreak = boldOn;
        int spaceSeen = 0;
        short wordW = 0;
        boolean tmpBold = boldOn;
        for(int k1 = 0; k1 < length; k1++)
        {
            char ch = s.charAt(k1);
            int charW = textWidth(glyphIndex(ch));
            glyphIndex(ch);
            int charH = scaledLineHeight();
            if(minLineH >= charH)
                charH = minLineH;
            if(ch != ' ' && (!FeatureFlags.enableSplitChar || ch != splitChar))
            {
                if(FeatureFlags.enableStoreA && ch == '\\')
                {
                    k1++;
                    tmpBold = s.charAt(k1) == '^' ? !tmpBold : tmpBold;
                    minLineH = charH;
                } else
                if(ch == '\n')
                {
                    wrapBuffer[lastIdx++] = (short)k1;
                    wrapBuffer[lastIdx++] = lineW;
                    wrapBuffer[lastIdx++] = (short)charH;
                    lineW = 0;
                    wordW = 0;
                    minLineH = lineHeightBase;
                    breakPos = (short)k1;
                } else
                {
                    if(ch < ' ')
                    {
                        if(ch == '\u0001')
                        {
                            k1++;
                            minLineH = charH;
                            continue;
                        }
                        if(ch != '\u0002')
                        {
                            minLineH = charH;
                            continue;
                        }
                        k1++;
                    }
                    int advance = scaledLetterSpacing() + charW;
                    if(tmpBold)
                        advance++;
                    wordW = (short)((short)advance + wordW);
                    lineW = (short)((short)advance + lineW);
                    if(lineW > maxWidth)
                    {
                        boolean noSpace = spaceSeen == 0;
                        if(noSpace)
                        {
                            lineW -= (short)advance;
                            k1--;
                            k1 = (short)k1;
                        } else
                        {
                            k1 = breakPos;
                        }
                        for(int j1 = k1; j1 >= 0
                                && (s.charAt(j1) == ' ' || s.charAt(j1) == '\n' || FeatureFlags.enableSplitChar && s.charAt(j1) == splitChar); j1--)
                        {
                            if(!FeatureFlags.enableSplitChar || s.charAt(j1) == ' ')
                                lineW -= (short)scaledSpaceWidth();
                        }
                        if(noSpace)
                            wordW = 0;
                        else
                            tmpBold = boldAtBreak;
                        if(s.charAt(k1) != '\n')
                        {
                            wrapBuffer[lastIdx++] = (short)(k1 + 1);
                            wrapBuffer[lastIdx++] = (short)(lineW - wordW);
                            wrapBuffer[lastIdx++] = (short)charH;
                        }
                        minLineH = lineHeightBase;
                        lineW = 0;
                        boldAtBreak = tmpBold;
                        breakPos = k1;
                        spaceSeen = 0;
                    } else
                    {
                        minLineH = charH;
                    }
                }
            } else
            {
                if(!FeatureFlags.enableSplitChar || ch == ' ')
                    lineW = (short)((short)scaledSpaceWidth() + lineW);
                short nextStart = (short)k1;
                spaceSeen = 1;
                wordW = 0;
                if(lineW > maxWidth)
                {
                    for(int j1 = nextStart; j1 >= 0 && (s.charAt(j1) == ' ' || FeatureFlags.enableSplitChar && s.charAt(j1) == splitChar); j1--)
                    {
                        if(!FeatureFlags.enableSplitChar || s.charAt(j1) == ' ')
                            lineW -= (short)scaledSpaceWidth();
                    }
                    while(nextStart < length && (s.charAt(nextStart) == ' ' || FeatureFlags.enableSplitChar && s.charAt(nextStart) == splitChar))
                        nextStart++;
                    short lastSpace = (short)(nextStart - 1);
                    wrapBuffer[lastIdx++] = (short)(lastSpace + 1);
                    wrapBuffer[lastIdx++] = lineW;
                    wrapBuffer[lastIdx++] = (short)charH;
                    minLineH = lineHeightBase;
                    lineW = 0;
                    boldAtBreak = tmpBold;
                    k1 = lastSpace;
                    spaceSeen = 0;
                    breakPos = lastSpace;
                } else
                {
                    breakPos = nextStart;
                    boldAtBreak = tmpBold;
                    minLineH = charH;
                }
            }
        }
        wrapBuffer[lastIdx++] = (short)length;
        wrapBuffer[lastIdx++] = lineW;
        wrapBuffer[lastIdx] = (short)minLineH;
        wrapBuffer[0] = (short)((short)(lastIdx + 1) / 3);
        return wrapBuffer;
    }

    final int currentFrame()
    {
        return currentFrameValue;
    }

    final void unload()
    {
        if(textures != null)
        {
            for(int i = 0; i < textures.length; i++)
                if(textures[i] != null)
                {
                    for(int j = 0; j < textures[i].length; j++)
                        if(textures[i][j] != null)
                        {
                            textures[i][j].release();
                            textures[i][j] = null;
                        }
                }
        }
        if(FeatureFlags.enableAiD)
        {
            texOffsetY = null;
            texOffsetX = null;
        }
        if(FeatureFlags.enableAiE)
        {
            widthsShort = null;
            heightsShort = null;
        } else
        {
            widthsByte = null;
            heightsByte = null;
        }
        if(FeatureFlags.enableServerA)
            frameIdShorts = null;
        frameIdBytes = null;
        if(FeatureFlags.enableAiI)
            childCountShorts = null;
        else
        {
            if(FeatureFlags.enableShortChildCounts)
                childCountShorts = null;
            childCountBytes = null;
        }
        partFrames = null;
        groupCounts = null;
        groupStarts = null;
        rectBytes = null;
        rectShorts = null;
        pointBytes = null;
        pointShorts = null;
        pointStarts = null;
        groupOffsets = null;
        if(remaps != null)
        {
            for(int k = 0; k < remaps.length; k++)
                remaps[k] = null;
            remaps = null;
        }
        if(remapsByte != null)
        {
            for(int l = 0; l < remapsByte.length; l++)
                remapsByte[l] = null;
            remapsByte = null;
        }
        if(remapsShort != null)
        {
            for(int i1 = 0; i1 < remapsShort.length; i1++)
                remapsShort[i1] = null;
            remapsShort = null;
        }
        if(FeatureFlags.enableMenuB && pixelCache != null)
        {
            for(int j1 = 0; j1 < pixelCache.length; j1++)
                pixelCache[j1] = null;
            pixelCache = null;
        }
        if(FeatureFlags.enableAiF && (mode & 1) != 0)
        {
            if(textureCache != null)
            {
                for(int k1 = 0; k1 < textureCache.length; k1++)
                {
                    if(textureCache[k1] != null)
                    {
                        for(int l1 = 0; l1 < textureCache[k1].length; l1++)
                            textureCache[k1][l1] = null;
                        textureCache[k1] = null;
                    }
                }
                textureCache = null;
            }
        } else
        if(textures != null)
        {
            for(int k1 = 0; k1 < textures.length; k1++)
                textures[k1] = null;
            textures = null;
        }
    }

    final void clearDecodeBuffers()
    {
        if(FeatureFlags.enableMenuD && (flagsB & 0x20000000) != 0)
            rawPixels = null;
        rawPixels = null;
        pixelCache = null;
        frameData = null;
        frameDataOffsets = null;
        if(!FeatureFlags.enableServerM)
        {
            boolean flag = unusedFlag;
        }
    }

    final int rectCount()
    {
        int count = 0;
        if(!FeatureFlags.enableAiI && (!FeatureFlags.enableShortChildCounts || (flagsB & 0x800) == 0))
        {
            if(childCountBytes != null)
                count = childCountBytes.length;
        } else
        if(childCountShorts != null)
            count = childCountShorts.length;
        return count;
    }

    final void initTextureSlots()
    {
        if(FeatureFlags.enableMapA)
        {
            if(FeatureFlags.enableAiF && (mode & 1) != 0)
            {
                if(textureCache == null)
                {
                    textureCache = new int[frameCount][][];
                    for(int i = 0; i < frameCount; i++)
                        textureCache[i] = new int[itemCount][];
                }
            } else
            if(textures == null)
            {
                textures = new GlTexture[frameCount][];
                for(int j = 0; j < frameCount; j++)
                    textures[j] = new GlTexture[itemCount];
            }
        }
    }

    final int lineGap()
    {
        return FeatureFlags.enableUiB && scale >= 0 ? lineSpacing * scale >> 8 : lineSpacing;
    }

    final int lineHeight()
    {
        return FeatureFlags.enableUiB && scale >= 0 ? FeatureFlags.enableServerK ? lineHeightBase * scale >> 8 : FeatureFlags.enableAiE ? (heightsShort[0] & 0xff) * scale >> 8 : (heightsByte[0] & 0xff) * scale >> 8
                : FeatureFlags.enableServerK ? lineHeightBase : FeatureFlags.enableAiE ? heightsShort[0] & 0xff : heightsByte[0] & 0xff;
    }

    final int scaledSpaceWidth()
    {
        return FeatureFlags.enableUiB && scale >= 0 ? spaceWidth * scale >> 8 : spaceWidth;
    }

    final int scaledLineHeight()
    {
        return FeatureFlags.enableUiB && scale >= 0 ? lineHeightBase * scale >> 8 : lineHeightBase;
    }

    final void load(byte[] data)
    {
        if(data == null)
            return;
        try
        {
            if(!FeatureFlags.enableServerM)
            {
                boolean flag = unusedFlag;
            }
            int pos = 6;
            flagsB = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
            if(FeatureFlags.enableMenuA && (flagsB & 0x400000) != 0)
            {
                flagsA = (data[6] & 0xff) + ((data[7] & 0xff) << 8) + ((data[8] & 0xff) << 16) + ((data[9] & 0xff) << 24);
                pos = 10;
            }
            itemCount = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(itemCount > 0)
            {
                if(FeatureFlags.enableAiD && (flagsB & 0x20) != 0)
                {
                    texOffsetX = new short[itemCount];
                    texOffsetY = new short[itemCount];
                }
                if(FeatureFlags.enableAiE)
                {
                    widthsShort = new short[itemCount];
                    heightsShort = new short[itemCount];
                } else
                {
                    widthsByte = new byte[itemCount];
                    heightsByte = new byte[itemCount];
                }
                if(FeatureFlags.enableServerG && (flagsB & 4) != 0)
                    partTextureIds = new byte[itemCount];
                // these keep their value from the previous item when the tag is not recognised
                boolean needExtras = false;
                boolean needUv = false;
                boolean needSize = false;
                short[][] tempAuxPackets = null;
                int auxTotal = 0;
                int auxCount = 0;
                for(int i = 0; i < itemCount; i++)
                {
                    boolean needArc;
                    boolean needLine;
                    boolean needGradient;
                    int tag = data[pos] & 0xff;
                    if(FeatureFlags.enableServerG)
                    {
                        if(tag == 0)
                        {
                            pos++;
                            if((flagsB & 4) != 0)
                                partTextureIds[i] = data[pos++];
                            needUv = true;
                            needExtras = false;
                            needSize = true;
                            needArc = false;
                            needLine = false;
                            needGradient = false;
                        } else
                        if(tag >= 247 && tag <= 255)
                        {
                            ensureFlagArrays(itemCount);
                            byte kind;
                            if(tag == 255)
                                kind = 1;
                            else
                            if(tag == 254)
                                kind = 2;
                            else
                            if(tag == 253)
                                kind = 5;
                            else
                            if(tag == 252)
                                kind = 3;
                            else
                            if(tag == 251)
                                kind = 4;
                            else
                            if(tag == 250)
                                kind = 6;
                            else
                            if(tag == 249)
                                kind = 7;
                            else
                            if(tag == 248)
                                kind = 8;
                            else
                                kind = 9;
                            partKinds[i] = kind;
                            needUv = false;
                            needExtras = kind != 5;
                            needArc = kind == 3 || kind == 4;
                            needLine = kind == 6 || kind == 7;
                            needGradient = kind == 9;
                            needSize = !needLine;
                            pos++;
                        } else
                        {
                            needArc = false;
                            needLine = false;
                            needGradient = false;
                        }
                    } else
                    if(tag == 0)
                    {
                        needUv = true;
                        needExtras = false;
                        needArc = false;
                        needLine = false;
                        needGradient = false;
                        pos++;
                        needSize = true;
                    } else
                    {
                        needArc = false;
                        needLine = false;
                        needGradient = false;
                    }
                    if(FeatureFlags.enableServerG)
                    {
                        if(needExtras)
                            partExtras[i] = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        if(needGradient)
                        {
                            if(tempAuxPackets == null)
                                tempAuxPackets = new short[itemCount][];
                            short[] aux = new short[3];
                            int word0 = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                            aux[0] = (short)word0;
                            aux[1] = (short)(word0 >> 16);
                            aux[2] = (short)data[pos++];
                            tempAuxPackets[i] = aux;
                            auxCount++;
                            auxTotal += 3;
                        }
                    }
                    if(needUv && FeatureFlags.enableAiD && (flagsB & 0x20) != 0)
                    {
                        texOffsetX[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        texOffsetY[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    }
                    if(needSize)
                    {
                        if(FeatureFlags.enableAiE)
                        {
                            if((flagsB & 0x10) == 0)
                            {
                                widthsShort[i] = (short)(data[pos++] & 0xff);
                                heightsShort[i] = (short)(data[pos++] & 0xff);
                            } else
                            {
                                widthsShort[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                                heightsShort[i] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            }
                        } else
                        {
                            widthsByte[i] = data[pos++];
                            heightsByte[i] = data[pos++];
                        }
                    }
                    if(FeatureFlags.enableServerG)
                    {
                        if(needArc)
                        {
                            if(tempAuxPackets == null)
                                tempAuxPackets = new short[itemCount][];
                            short[] aux = new short[2];
                            aux[0] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            aux[1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            tempAuxPackets[i] = aux;
                            auxCount++;
                            auxTotal += 2;
                        }
                        if(needLine)
                        {
                            if(tempAuxPackets == null)
                                tempAuxPackets = new short[itemCount][];
                            short[] aux = new short[4];
                            aux[0] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            aux[1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            aux[2] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            aux[3] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            tempAuxPackets[i] = aux;
                            auxCount++;
                            auxTotal += 4;
                        }
                    }
                }
                if(FeatureFlags.enableServerG && auxCount > 0)
                {
                    auxData = new short[auxTotal];
                    auxIndex = new short[auxCount << 1];
                    int next = 0;
                    int next2 = 0;
                    for(short s = 0; s < itemCount; s++)
                    {
                        int lim;
                        if(partKinds[s] != 3 && partKinds[s] != 4)
                        {
                            if(partKinds[s] != 6 && partKinds[s] != 7)
                            {
                                if(partKinds[s] == 9)
                                    lim = 3;
                                else
                                    lim = -1;
                            } else
                            {
                                lim = 4;
                            }
                        } else
                        {
                            lim = 2;
                        }
                        if(lim > 0)
                        {
                            auxIndex[next << 1] = s;
                            auxIndex[(next << 1) + 1] = (short)next2;
                            for(int k1 = 0; k1 < lim; k1++)
                            {
                                auxData[next2] = tempAuxPackets[s][k1];
                                next2++;
                                next2 = (short)next2;
                            }
                            tempAuxPackets[s] = null;
                            next++;
                        }
                    }
                }
            }
            short moduleCount = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(moduleCount > 0)
            {
                if(FeatureFlags.enableServerA && (flagsB & 0x100000) != 0)
                    frameIdShorts = new short[moduleCount];
                else
                    frameIdBytes = new byte[moduleCount];
                if(FeatureFlags.enableServerF)
                {
                    offsetXShort = new short[moduleCount];
                    offsetYShort = new short[moduleCount];
                } else
                {
                    offsetXByte = new byte[moduleCount];
                    offsetYByte = new byte[moduleCount];
                }
                flagBytes = new byte[moduleCount];
                if(FeatureFlags.enablePaletteIds && (flagsB & 0x4000) != 0)
                    paletteIds = new byte[moduleCount];
                for(int i1 = 0; i1 < moduleCount; i1++)
                {
                    if(FeatureFlags.enableServerA && (flagsB & 0x100000) != 0)
                        frameIdShorts[i1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    else
                        frameIdBytes[i1] = data[pos++];
                    if(FeatureFlags.enableServerF)
                    {
                        if((flagsB & 0x400) != 0)
                        {
                            offsetXShort[i1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            offsetYShort[i1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        } else
                        {
                            offsetXShort[i1] = (short)data[pos++];
                            offsetYShort[i1] = (short)data[pos++];
                        }
                    } else
                    {
                        offsetXByte[i1] = data[pos++];
                        offsetYByte[i1] = data[pos++];
                    }
                    if(FeatureFlags.enablePaletteIds && (flagsB & 0x4000) != 0)
                        paletteIds[i1] = data[pos++];
                    flagBytes[i1] = data[pos++];
                }
            }
            if(FeatureFlags.enablePoints && (flagsB & 0x8000) != 0)
            {
                short pointTotal = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                if((flagsB & 0x400) == 0)
                {
                    pointBytes = new byte[pointTotal << 2];
                    System.arraycopy(data, pos, pointBytes, 0, pointTotal << 2);
                    pos += pointTotal << 2;
                } else
                {
                    pointShorts = new short[pointTotal << 2];
                    int count = pointTotal << 2;
                    for(int j1 = 0; j1 < count; j1++)
                        pointShorts[j1] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                }
            }
            short frameTotal = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(frameTotal > 0)
            {
                if(!FeatureFlags.enableAiI && (!FeatureFlags.enableShortChildCounts || (flagsB & 0x800) == 0))
                    childCountBytes = new byte[frameTotal];
                else
                    childCountShorts = new short[frameTotal];
                groupStarts = new short[frameTotal];
                if(FeatureFlags.enablePoints && (flagsB & 0x8000) != 0)
                    pointStarts = new short[frameTotal + 1];
                short pointTotal = 0;
                for(int j3 = 0; j3 < frameTotal; j3++)
                {
                    if(!FeatureFlags.enableAiI && !FeatureFlags.enableShortChildCounts || (flagsB & 0x800) == 0)
                    {
                        if(FeatureFlags.enableAiI)
                            childCountShorts[j3] = (short)(data[pos++] & 0xff);
                        else
                            childCountBytes[j3] = data[pos++];
                    } else
                    {
                        childCountShorts[j3] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    }
                    groupStarts[j3] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    if(FeatureFlags.enablePoints && (flagsB & 0x8000) != 0)
                    {
                        pointStarts[j3] = pointTotal;
                        pointTotal += data[pos++];
                    }
                }
                if(FeatureFlags.enablePoints && (flagsB & 0x8000) != 0)
                    pointStarts[pointStarts.length - 1] = pointTotal;
                if((flagsB & 0x1000) == 0)
                {
                    if(FeatureFlags.enableMenuC)
                    {
                        int count = frameTotal << 2;
                        if((flagsB & 0x400) == 0)
                        {
                            rectBytes = new byte[count];
                            for(int j4 = 0; j4 < count; j4++)
                                rectBytes[j4] = data[pos++];
                        } else
                        {
                            rectShorts = new short[count];
                            for(int j4 = 0; j4 < count; j4++)
                                rectShorts[j4] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        }
                    } else
                    if((flagsB & 0x400) == 0)
                        pos += frameTotal << 2;
                    else
                        pos += frameTotal << 3;
                }
            }
            short partTotal = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(partTotal > 0)
            {
                partFrames = new byte[partTotal];
                partTypes = new byte[partTotal];
                if(FeatureFlags.enableServerC && (flagsB & 0x40000) != 0)
                {
                    partXShorts = new short[partTotal];
                    partYShorts = new short[partTotal];
                } else
                {
                    partXBytes = new byte[partTotal];
                    partYBytes = new byte[partTotal];
                }
                partModes = new byte[partTotal];
                for(int j5 = 0; j5 < partTotal; j5++)
                {
                    partFrames[j5] = data[pos++];
                    partTypes[j5] = data[pos++];
                    if(FeatureFlags.enableServerC && (flagsB & 0x40000) != 0)
                    {
                        partXShorts[j5] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        partYShorts[j5] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    } else
                    {
                        partXBytes[j5] = data[pos++];
                        partYBytes[j5] = data[pos++];
                    }
                    partModes[j5] = data[pos++];
                }
            }
            short groupTotal = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
            if(groupTotal > 0)
            {
                groupCounts = new byte[groupTotal];
                groupOffsets = new short[groupTotal];
                for(int k5 = 0; k5 < groupTotal; k5++)
                {
                    groupCounts[k5] = data[pos++];
                    groupOffsets[k5] = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                }
            }
            if(itemCount <= 0)
            {
                if(!FeatureFlags.enableServerM)
                {
                    boolean flag = unusedFlag;
                }
            } else
            {
                if(FeatureFlags.enableIndexedImages && (flagsB & 0x1000000) != 0 && pos < data.length)
                {
                    short paletteFormat = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    byte paletteCount;
                    if((flagsB & 0x40000000) != 0)
                        paletteCount = data[pos++];
                    else
                        paletteCount = 1;
                    if(colorCounts == null)
                        colorCounts = new int[paletteCount];
                    for(int palCur = 0; palCur < paletteCount; palCur++)
                    {
                        frameCount = data[pos++] & 0xff;
                        int colors = data[pos++] & 0xff;
                        if((FeatureFlags.enableAiG || FeatureFlags.enableAiB || FeatureFlags.enableAiH) && colors == 0)
                            colors = 256;
                        colorCounts[palCur] = colors;
                        allocPixelCache(paletteCount);
                        pos = decodePalette(pos, data, paletteFormat, colors, palCur);
                    }
                    formatId = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    if(FeatureFlags.enableAiH && formatId == -23978)
                    {
                        hasAlpha = true;
                        hasSemiAlpha = true;
                    }
                    if(FeatureFlags.enableMapI && (formatId == 25840 || formatId == -22976))
                    {
                        if(codeMasks == null)
                        {
                            codeMasks = new int[paletteCount];
                            codeShifts = new int[paletteCount];
                        }
                        for(int i = 0; i < paletteCount; i++)
                        {
                            int h = colorCounts[i] - 1;
                            codeMasks[i] = 1;
                            codeShifts[i] = 0;
                            while(h != 0)
                            {
                                h >>= 1;
                                codeMasks[i] <<= 1;
                                codeShifts[i]++;
                            }
                            codeMasks[i]--;
                        }
                    }
                    if(itemCount > 0)
                    {
                        frameDataOffsets = new int[itemCount];
                        int framesAdd = 0;
                        int scan = pos;
                        for(int frameRun = 0; frameRun < itemCount; frameRun++)
                        {
                            int runLen;
                            if((flagsB & 0x80) != 0)
                                runLen = (data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8) + ((data[scan++] & 0xff) << 16) + ((data[scan++] & 0xff) << 24);
                            else
                                runLen = (short)((data[scan++] & 0xff) + ((data[scan++] & 0xff) << 8));
                            frameDataOffsets[frameRun] = framesAdd;
                            framesAdd += runLen;
                            scan += runLen;
                        }
                        frameData = new byte[framesAdd];
                        for(int frameRun = 0; frameRun < itemCount; frameRun++)
                        {
                            int runLen;
                            if((flagsB & 0x80) != 0)
                                runLen = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                            else
                                runLen = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                            System.arraycopy(data, pos, frameData, frameDataOffsets != null ? frameDataOffsets[frameRun] : -1, runLen);
                            pos += runLen;
                        }
                    }
                }
                if(FeatureFlags.enableMenuD && (flagsB & 0x20000000) != 0)
                {
                    if((flagsB & 0x40000000) != 0)
                    {
                        sequenceCount = data[pos++];
                        sequenceBuffers = new byte[sequenceCount][];
                    } else
                    {
                        sequenceCount = 1;
                    }
                    colorCounts = new int[sequenceCount];
                    sequenceData = new byte[sequenceCount][];
                    for(int seq = 0; seq < sequenceCount; seq++)
                    {
                        if((flagsB & 0x40000000) != 0)
                            pos += 4;
                        int sz;
                        if((flagsB & 0x80) != 0)
                            sz = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        else
                            sz = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        if((flagsB & 0x40000000) != 0)
                        {
                            sequenceData[seq] = new byte[sz];
                            System.arraycopy(data, pos, sequenceData[seq], 0, sz);
                            pos += sz;
                        } else
                        {
                            frameData = new byte[sz];
                            System.arraycopy(data, pos, frameData, 0, sz);
                            pos += sz;
                        }
                        frameCount = data[pos++] & 0xff;
                        int palCount;
                        if((flagsB & 0x40000000) != 0)
                        {
                            palCount = data[pos++] & 0xff;
                            if(palCount == 0)
                                palCount = 256;
                            int paletteBytes = palCount * 3 + 4;
                            int transparencyBytes = palCount + 4;
                            int paletteTransparency = paletteBytes + transparencyBytes;
                            sequenceBuffers[seq] = new byte[frameCount * paletteTransparency];
                            System.arraycopy(sequenceData[seq], 41, sequenceBuffers[seq], 0, paletteBytes);
                            System.arraycopy(sequenceData[seq], paletteBytes + 41 + 8, sequenceBuffers[seq], paletteBytes, transparencyBytes);
                            System.arraycopy(data, pos, sequenceBuffers[seq], paletteTransparency, (frameCount - 1) * paletteTransparency);
                            pos = (frameCount - 1) * paletteTransparency + pos;
                        } else
                        {
                            palCount = data[pos++] & 0xff;
                            if(palCount == 0)
                                palCount = 256;
                            int paletteBytes = palCount * 3 + 4;
                            int transparencyBytes = palCount + 4;
                            int paletteTransparency = paletteBytes + transparencyBytes;
                            rawPixels = new byte[frameCount * paletteTransparency];
                            System.arraycopy(frameData, 41, rawPixels, 0, paletteBytes);
                            System.arraycopy(frameData, paletteBytes + 41 + 8, rawPixels, paletteBytes, transparencyBytes);
                            System.arraycopy(data, pos, rawPixels, paletteTransparency, (frameCount - 1) * paletteTransparency);
                            pos = (frameCount - 1) * paletteTransparency + pos;
                            int componentsPos = paletteBytes;
                            for(int frame = 0; frame < frameCount; frame++)
                            {
                                for(int palette = 0; palette < palCount; palette++)
                                {
                                    int alpha = rawPixels[componentsPos] & 0xff;
                                    if(alpha != 255)
                                    {
                                        hasAlpha = true;
                                        if(alpha != 0)
                                        {
                                            hasSemiAlpha = true;
                                            break;
                                        }
                                    }
                                    componentsPos++;
                                }
                                componentsPos += paletteBytes + 4;
                            }
                        }
                        colorCounts[seq] = palCount;
                    }
                }
                if(FeatureFlags.enableMenuA && (flagsB & 0x400000) != 0 && (flagsA & 0x100000) != 0)
                {
                    short paletteFormat = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    formatId = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                    sequenceCount = data[pos++];
                    if(colorCounts == null)
                        colorCounts = new int[sequenceCount];
                    sequenceData = new byte[sequenceCount][];
                    for(int seq = 0; seq < sequenceCount; seq++)
                    {
                        frameCount = data[pos++] & 0xff;
                        int palCount = data[pos++] & 0xff;
                        if((FeatureFlags.enableAiG || FeatureFlags.enableAiB || FeatureFlags.enableAiH) && palCount == 0)
                            palCount = 256;
                        colorCounts[seq] = palCount;
                        allocPixelCache(sequenceCount);
                        pos = decodePalette(pos, data, paletteFormat, palCount, seq);
                    }
                    if(FeatureFlags.enableMapI && (formatId == 25840 || formatId == -22976))
                    {
                        if(codeMasks == null)
                        {
                            codeMasks = new int[sequenceCount];
                            codeShifts = new int[sequenceCount];
                        }
                        for(int i = 0; i < sequenceCount; i++)
                        {
                            int h = colorCounts[i] - 1;
                            codeMasks[i] = 1;
                            codeShifts[i] = 0;
                            while(h != 0)
                            {
                                h >>= 1;
                                codeMasks[i] <<= 1;
                                codeShifts[i]++;
                            }
                            codeMasks[i]--;
                        }
                    }
                    for(int j7 = 0; j7 < sequenceCount; j7++)
                    {
                        short sw = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        short sh = (short)((data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8));
                        int size = (data[pos++] & 0xff) + ((data[pos++] & 0xff) << 8) + ((data[pos++] & 0xff) << 16) + ((data[pos++] & 0xff) << 24);
                        int dataOffset = pos;
                        int frames = frameCount;
                        if(textures == null)
                            textures = new GlTexture[frames][];
                        for(int j9 = 0; j9 < frames; j9++)
                        {
                            setFrame(j9);
                            if(textures[j9] == null)
                                textures[j9] = new GlTexture[itemCount];
                            if(FeatureFlags.enableMenuB && decodeImage(j7, data, dataOffset, sw, sh))
                            {
                                if(FeatureFlags.enableAlphaBleed && GLLib.isAlphaBleedNeeded())
                                {
                                    // copy neighbouring colors into fully transparent pixels to avoid dark fringes when filtering
                                    int[] ib = Sprite.intBuffer;
                                    int area = sw * sh;
                                    for(int lp = 1; lp < area - 1; lp++)
                                    {
                                        if(ib[lp] >>> 24 == 0)
                                        {
                                            if(ib[lp + 1] >>> 24 != 0)
                                                ib[lp] = ib[lp + 1] & 0xffffff;
                                            else
                                            if(ib[lp - 1] >>> 24 != 0)
                                                ib[lp] = ib[lp - 1] & 0xffffff;
                                            else
                                            if(lp - sw > 0 && ib[lp - sw] >>> 24 != 0)
                                                ib[lp] = ib[lp - sw] & 0xffffff;
                                            else
                                            if(lp + sw < area && ib[lp + sw] >>> 24 != 0)
                                                ib[lp] = ib[lp + sw] & 0xffffff;
                                        }
                                    }
                                }
                                textures[j9][j7] = GlTexture.fromPixels(Sprite.intBuffer, sw, sh);
                            }
                            pixelTotal += sw * sh;
                        }
                        if(rawMode)
                        {
                            pos = dataOffset + size;
                        } else
                        if((flagsB & 0x40000000) != 0)
                        {
                            sequenceData[j7] = new byte[size];
                            System.arraycopy(data, dataOffset, sequenceData[j7], 0, size);
                            pos = dataOffset + size;
                        } else
                        {
                            frameData = new byte[size];
                            System.arraycopy(data, dataOffset, frameData, 0, size);
                            pos = dataOffset + size;
                        }
                    }
                    setFrame(0);
                    flagsB |= 0x20000000;
                }
                if(FeatureFlags.enableMenuE)
                {
                    activeRemap = -1;
                    if((flagsA & 0x20000) != 0)
                    {
                        if(FeatureFlags.enableMenuE)
                        {
                            short rc = GLLib.readShort(data, pos);
                            pos += 2;
                            remaps = new short[rc][];
                            if((flagsA & 0x40000) != 0)
                            {
                                if((flagsA & 0x80000) != 0)
                                    remapsShort = new short[rc][];
                                else
                                    remapsByte = new byte[rc][];
                            }
                            for(int rr = 0; rr < rc; rr++)
                            {
                                if(remaps[rr] == null)
                                {
                                    remaps[rr] = new short[itemCount];
                                    for(int rj = 0; rj < itemCount; rj++)
                                        remaps[rr][rj] = (short)rj;
                                }
                                if((flagsA & 0x40000) != 0)
                                {
                                    if((flagsA & 0x80000) != 0)
                                        remapsShort[rr] = new short[itemCount << 1];
                                    else
                                        remapsByte[rr] = new byte[itemCount << 1];
                                }
                                short rn = GLLib.readShort(data, pos);
                                pos += 2;
                                for(int rk = 0; rk < rn; rk++)
                                {
                                    short rkey = GLLib.readShort(data, pos);
                                    pos += 2;
                                    short rval = GLLib.readShort(data, pos);
                                    pos += 2;
                                    remaps[rr][rkey] = rval;
                                    if((flagsA & 0x40000) != 0)
                                    {
                                        if((flagsA & 0x80000) != 0)
                                        {
                                            short rv1 = GLLib.readShort(data, pos);
                                            pos += 2;
                                            short rv2 = GLLib.readShort(data, pos);
                                            pos += 2;
                                            remapsShort[rr][rkey << 1] = rv1;
                                            remapsShort[rr][(rkey << 1) + 1] = rv2;
                                        } else
                                        {
                                            remapsByte[rr][rkey << 1] = data[pos++];
                                            remapsByte[rr][(rkey << 1) + 1] = data[pos++];
                                        }
                                    }
                                }
                            }
                        }
                    } else
                    {
                        remaps = new short[FeatureFlags.colorBits][];
                    }
                }
                if(FeatureFlags.enableMenuC && (flagsB & 0x1000) != 0)
                {
                    int apCount = rectCount();
                    if(apCount > 0)
                    {
                        int rp = 0;
                        if((flagsB & 0x400) == 0 && (mode & 4) == 0)
                        {
                            rectBytes = new byte[apCount << 2];
                            for(int ri = 0; ri < apCount; ri++)
                            {
                                measureGroup(frameCoords, ri, 0, 0);
                                rectBytes[rp++] = (byte)frameCoords[0];
                                rectBytes[rp++] = (byte)frameCoords[1];
                                rectBytes[rp++] = (byte)(frameCoords[2] - frameCoords[0]);
                                rectBytes[rp++] = (byte)(frameCoords[3] - frameCoords[1]);
                            }
                        } else
                        {
                            rectShorts = new short[apCount << 2];
                            for(int ri = 0; ri < apCount; ri++)
                            {
                                measureGroup(frameCoords, ri, 0, 0);
                                rectShorts[rp++] = (short)frameCoords[0];
                                rectShorts[rp++] = (short)frameCoords[1];
                                rectShorts[rp++] = (short)(frameCoords[2] - frameCoords[0]);
                                rectShorts[rp++] = (short)(frameCoords[3] - frameCoords[1]);
                            }
                        }
                    }
                } else
                if((mode & 4) != 0 && FeatureFlags.enableMenuC)
                    mode &= ~4;
                if(!FeatureFlags.enableServerM)
                {
                    boolean flag = unusedFlag;
                }
            }
        }
        catch(Exception e)
        {
            if(FeatureFlags.enableServerJ)
                GLLib.log(new StringBuffer("ASprite.Load().").append(e).toString());
        }
    }

    final void loadIntMap(int[] map)
    {
        if(FeatureFlags.enableServerK && FeatureFlags.enableServerL)
        {
            glyphCountI = map[0];
            glyphMapI = new int[glyphCountI][];
            int i = 1;
            for(int j = 0; j < glyphCountI; j++)
            {
                glyphMapI[j] = new int[2];
                glyphMapI[j][0] = map[i++];
                glyphMapI[j][1] = map[i++];
            }
            while(i < map.length)
            {
                int bucket = map[i++];
                int extra = map[i++];
                int[] temp = new int[(extra << 1) + 2];
                temp[0] = glyphMapI[bucket][0];
                temp[1] = glyphMapI[bucket][1];
                for(int l = 0; l < extra; l++)
                {
                    temp[(l << 1) + 2] = map[i++];
                    temp[(l << 1) + 3] = map[i++];
                }
                glyphMapI[bucket] = temp;
            }
            updateMetrics();
        }
    }

    final int partType(int groupId, int itemIndex)
    {
        return partTypes[groupOffsets[groupId] + itemIndex] & 0xff;
    }

    final int partMode(int groupId, int itemIndex)
    {
        return partModes[groupOffsets[groupId] + itemIndex] & 0xf;
    }

    final int partXAt(int groupId, int itemIndex)
    {
        return partX(groupOffsets[groupId] + itemIndex);
    }

    final int partYAt(int groupId, int itemIndex)
    {
        return partY(groupOffsets[groupId] + itemIndex);
    }

    final int frameYAt(int groupId, int frameIdx)
    {
        return frameY(groupStarts[groupId] + frameIdx);
    }

    final int partFrameId(int groupId, int frameIdx)
    {
        int idx = groupOffsets[groupId] + frameIdx;
        int frameId = partFrames[idx] & 0xff;
        return FeatureFlags.enableServerH ? frameId | (partModes[idx] & 0xc0) << 2 : frameId;
    }

    final int groupCount(int groupId)
    {
        return groupCounts[groupId] & 0xff;
    }

    final int rectWidth(int regionId)
    {
        int r;
        if(FeatureFlags.enableMenuC)
        {
            r = (flagsB & 0x400) == 0 && (mode & 4) == 0 ? rectBytes[(regionId << 2) + 2] & 0xff : rectShorts[(regionId << 2) + 2] & 0xffff;
        } else
        {
            measureGroup(frameCoords, regionId, 0, 0);
            r = frameCoords[2] - frameCoords[0];
        }
        return r;
    }

    final int rectHeight(int regionId)
    {
        int r;
        if(FeatureFlags.enableMenuC)
        {
            r = (flagsB & 0x400) == 0 && (mode & 4) == 0 ? rectBytes[(regionId << 2) + 3] & 0xff : rectShorts[(regionId << 2) + 3] & 0xffff;
        } else
        {
            measureGroup(frameCoords, regionId, 0, 0);
            r = frameCoords[3] - frameCoords[1];
        }
        return r;
    }

    final int countNodes(int rootId)
    {
        int count = childCount(rootId);
        int total = count;
        for(int i = 0; i < count; i++)
        {
            int childRoot = frameIdOf(frameIndex(rootId, i));
            if((flagsOf(frameIndex(rootId, i)) & 0x10) != 0)
            {
                total--;
                total += countNodes(childRoot);
            }
        }
        return total;
    }

    final int pointCount(int regionId)
    {
        return FeatureFlags.enablePoints && pointStarts != null ? pointStarts[regionId + 1] - pointStarts[regionId] : 0;
    }

    final int glyphIndex(int code)
    {
        int glyph = 0;
        if(FeatureFlags.enableServerL ? glyphMapI != null : glyphMapS != null)
        {
            if(FeatureFlags.enableServerL)
            {
                int bucket = code % glyphCountI;
                if(glyphMapI[bucket][0] == code)
                {
                    glyph = glyphMapI[bucket][1];
                } else
                {
                    int length = glyphMapI[bucket].length;
                    int k = 2;
                    for(; k < length && glyphMapI[bucket][k] != code; k += 2);
                    glyph = k >= length ? 1 : glyphMapI[bucket][k + 1];
                }
            } else
            {
                int bucket = code % glyphCountS;
                if(glyphMapS[bucket][0] == code)
                {
                    glyph = glyphMapS[bucket][1];
                } else
                {
                    int length = glyphMapS[bucket].length;
                    int k = 2;
                    for(; k < length && glyphMapS[bucket][k] != code; k += 2);
                    glyph = k >= length ? 1 : glyphMapS[bucket][k + 1];
                }
            }
        }
        return glyph;
    }

    final void setLetterSpacing(int spacing)
    {
        letterSpacing = spacing;
    }

    final void setFrame(int index)
    {
        if(index < frameCount && index >= 0)
            currentFrameValue = index;
    }
}
