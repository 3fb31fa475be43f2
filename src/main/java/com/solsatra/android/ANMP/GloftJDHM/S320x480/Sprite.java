package com.solsatra.android.ANMP.GloftJDHM.S320x480;

import java.lang.reflect.Array;
import java.nio.FloatBuffer;

import engine.render.gl.GlContextHolder;
import engine.render.gl.Graphics;
import javax.microedition.khronos.opengles.GL10;

public class Sprite {

    private static Sprite[][] childSprites;
    private static int[] intBuffer;
    private static short[] shortBuffer;
    private static byte[] byteBuffer;
    private static int clipMinX;
    private static int clipMinY;
    private static int clipMaxX;
    private static int clipMaxY;
    private static int[][] cacheIndexes;
    private static int[] cacheCounts;
    private static int savedFrame;
    static int textMaxWidth;
    private static int textHeight;
    private static short[] wrapBuffer;
    private static float[] quadCoords;
    private static int[] rotateMap;
    private static int[] flipHMap;
    private static int[] flipVMap;
    private static int[] flipDMap;
    private static int[] tmpFrameRect;
    private static boolean defaultFlag;
    private static char separatorChar;
    private static int textStartIndex;
    private static int textEndIndex;
    private static int textLimit;
    private static int collectBoundsMode;
    private Texture[][] frameImages;
    private short[] frameOffsetX16;
    private short[] frameOffsetY16;
    private byte[] frameOffsetX8;
    private byte[] frameOffsetY8;
    private short[] extraData;
    private short[] extraIndex;
    private byte[] moduleIds8;
    private short[] moduleIds16;
    private short[] moduleStart;
    private byte[] frameRects8;
    private short[] frameRects16;
    private byte[] boundsData8;
    private short[] boundsData16;
    private short[] sequenceBounds;
    private byte[] typeIndex8;
    private short[] typeIndex16;
    private byte[] moduleFlags;
    private short[] widths16A;
    private short[] widths16B;
    private byte[] widths8A;
    private byte[] widths8B;
    private byte[] modulePalettes;
    private byte[] seqLengths;
    private short[] moduleFirst;
    private byte[] pieceXBytes;
    private byte[] pieceYBytes;
    private int moduleCount;
    private short[] pieceExtraX16;
    private short[] pieceExtraY16;
    private byte[] pieceTypes;
    private byte[] pieceSlots;
    private int[] pieceColors;
    private byte frameBankCount;
    private byte[][] frameBanks;
    private int ascent;
    private short[] pieceX16;
    private short[] pieceY16;
    private byte[] pieceX8;
    private byte[] pieceY8;
    private byte[] pieceFlags;
    private short[][] paletteMaps16;
    private short[][] paletteOffsets16;
    private byte[][] paletteOffsets8;
    private int currentPalette;
    private byte[] compressedData;
    private int[] dataOffsets;
    private byte[][] frameData;
    private int spriteFlags;
    private int spriteFlags2;
    private int[][][] pixelFrames;
    private byte[] packedData;
    private int paletteCount;
    private int[] paletteSizes;
    private int currentFrame;
    private boolean hasAlpha;
    private boolean hasSemiAlpha;
    private int loadFlags;
    private short compressionType;
    private int[] bitMasks;
    private int[] bitShifts;
    private int[][][] moduleFrameCache;
    private int lineGap;
    private int letterSpacing;
    private int charWidth;
    private int originOffsetX;
    private short[][] kerningTable16;
    private short kerningCount;
    private int[][] kerningTable32;
    private int kerningCount32;
    private int texCount = 0;
    private boolean underlineFlag = false;
    private boolean boldFlag = false;
    private byte[] emptyBytes = null;
    private int textScale = -1;
    private boolean flagDefaultTrue = true;

    static {
        int screenWidth = GameConfig.screenWidth;
        int screenHeight = GameConfig.screenHeight;
        quadCoords = new float[8];
        rotateMap = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
        flipHMap = new int[]{1, 0, 3, 2, 6, 7, 4, 5};
        flipVMap = new int[]{2, 3, 0, 1, 5, 4, 7, 6};
        flipDMap = new int[]{4, 5, 6, 7, 3, 2, 1, 0};
        tmpFrameRect = new int[4];
        defaultFlag = true;
        separatorChar = '|';
        textStartIndex = -1;
        textEndIndex = -1;
        textLimit = -1;
        collectBoundsMode = 0;
    }

    /**
     * Allocates the per-bank, per-palette color table storage once.
     */
    private void ensureFrameTable(int count) {
        if (pixelFrames == null) {
            int[] dims = {count, GameConfig.thumbnailSize};
            pixelFrames = (int[][][]) Array.newInstance(int[].class, dims);
        }
    }

    /**
     * Looks up the index in extraIndex table for the given module ID.
     */
    private int findExtraIndex(int moduleKey) {
        if (extraIndex != null) {
            for (int offset = 0; offset < extraIndex.length; offset = offset + 2) {
                if (extraIndex[offset] == moduleKey) {
                    offset++;
                    return extraIndex[offset];
                }
            }
        }
        return -1;
    }

    // Reads the palettes of one bank in the given color format and returns the new read position.
    private int readPalette(int offset, byte[] data, int format, int colorCount, int bank) {
        for (int palette = 0; palette < paletteCount; palette++) {
            pixelFrames[bank][palette] = new int[colorCount];
            int[] colors = pixelFrames[bank][palette];
            if (GameConfig.enableBloom && format == -30584) {
                for (int c = 0; c < colorCount; c++) {
                    int color = (data[offset] & 0xff) + ((data[offset + 1] & 0xff) << 8)
                            + ((data[offset + 2] & 0xff) << 16) + ((data[offset + 3] & 0xff) << 24);
                    offset += 4;
                    if ((~0xffffff & color) != -16777216) {
                        hasAlpha = true;
                        if ((~0xffffff & color) != 0) {
                            hasSemiAlpha = true;
                        }
                    }
                    colors[c] = color;
                }
            } else if (GameConfig.enableBlur && format == 17476) {
                for (int c = 0; c < colorCount; c++) {
                    short s = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
                    offset += 2;
                    if ((0xf000 & s) != 61440) {
                        hasAlpha = true;
                        if ((0xf000 & s) != 0) {
                            hasSemiAlpha = true;
                        }
                    }
                    colors[c] = s & 0xf | ((0xf000 & s) << 16 | (0xf000 & s) << 12 | (s & 0xf00) << 12 | (s & 0xf00) << 8
                            | (s & 0xf0) << 8 | (s & 0xf0) << 4 | (s & 0xf) << 4);
                }
            } else if (GameConfig.enablePalette1555 && format == 21781) {
                for (int c = 0; c < colorCount; c++) {
                    short s = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
                    offset += 2;
                    int alpha = -16777216;
                    if ((0x8000 & s) != 32768) {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int color = alpha | (s & 0x7c00) << 9 | (s & 0x3e0) << 6 | (s & 0x1f) << 3;
                    if (color == 16253176) {
                        color = 16711935;
                    }
                    colors[c] = color;
                }
            } else if (GameConfig.enableOutline && format == 25861) {
                for (int c = 0; c < colorCount; c++) {
                    short s = (short) (((data[offset + 1] & 0xff) << 8) + (data[offset] & 0xff));
                    offset += 2;
                    int alpha = -16777216;
                    if ((0xffff & s) == 63519) {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int color = alpha | (0xf800 & s) << 8 | (s & 0x7e0) << 5 | (s & 0x1f) << 3;
                    if (color == 16253176) {
                        color = 16711935;
                    }
                    colors[c] = color;
                }
            }
            GLLib.loadingStep();
        }
        return offset;
    }

    private static int getLineEnd(short[] lineInfo, int line) {
        return lineInfo[line * 3 + 1];
    }

    private void drawModule(Graphics g, int frame, int module, float x, float y, int flags) {
        int piece = getPieceIndex(frame, module);
        int pieceFlagBits = getPieceFlags(piece);
        int moduleIdx = getFrameIndex(piece);
        if (GameConfig.enableDrawDistance && (spriteFlags & 0x4000) != 0 && (loadFlags & 0x10) == 0) {
            this.currentFrame = modulePalettes[piece] & 0xff;
        }
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        int mapped;
        if (GameConfig.enableReflections && (!GameConfig.enableGlow || (pieceFlagBits & 0x10) == 0) && currentPalette >= 0) {
            if ((spriteFlags2 & 0x40000) != 0) {
                if ((spriteFlags2 & 0x80000) != 0) {
                    offsetX = paletteOffsets16[currentPalette][moduleIdx << 1];
                    offsetY = paletteOffsets16[currentPalette][(moduleIdx << 1) + 1];
                } else {
                    offsetX = paletteOffsets8[currentPalette][moduleIdx << 1];
                    offsetY = paletteOffsets8[currentPalette][(moduleIdx << 1) + 1];
                }
            }
            mapped = paletteMaps16[currentPalette][moduleIdx];
        } else {
            mapped = moduleIdx;
        }
        int moduleH;
        int moduleW;
        if (GameConfig.enableGlow && (pieceFlagBits & 0x10) != 0) {
            moduleH = 0;
            moduleW = 0;
        } else {
            moduleW = GameConfig.enableStreaming ? frameOffsetX16[mapped] & 0xffff : frameOffsetX8[mapped] & 0xff;
            moduleH = GameConfig.enableStreaming ? frameOffsetY16[mapped] & 0xffff : frameOffsetY8[mapped] & 0xff;
        }
        float posX = getWidth(piece) + offsetX;
        float posY = getHeight(piece) + offsetY;
        int sizeY;
        int sizeX;
        if ((pieceFlagBits & 4) != 0) {
            sizeY = moduleW;
            sizeX = moduleH;
        } else {
            sizeY = moduleH;
            sizeX = moduleW;
        }
        if ((flags & 1) != 0) {
            pieceFlagBits = pieceFlagBits & ~7 | flipHMap[pieceFlagBits & 7];
            posX = -posX - sizeX;
        }
        if ((flags & 2) != 0) {
            pieceFlagBits = pieceFlagBits & ~7 | flipVMap[pieceFlagBits & 7];
            posY = -posY - sizeY;
        }
        float drawX;
        float drawY;
        if ((flags & 4) != 0) {
            pieceFlagBits = pieceFlagBits & ~7 | flipDMap[pieceFlagBits & 7];
            drawX = -posY - sizeY;
            drawY = posX;
        } else {
            drawX = posX;
            drawY = posY;
        }
        if (GameConfig.enableTimeoutCheck && (GLLib.effectFlags & 0x2000) != 0
                && (!GameConfig.enableAccelerometer || collectBoundsMode != 1) && GLLib.effectParams[13][5] == 0) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            if (GLLib.effectParams[13][6] % GLLib.updatePeriod != 0) {
                GLLib.effectParams[16][1] = (int) -drawX;
                GLLib.effectParams[16][2] = (int) -drawY;
            }
            drawX = drawX * scaleX / 100.0F;
            drawY = drawY * scaleY / 100.0F;
        }
        if (GameConfig.enableDebugOverlay && (GLLib.effectFlags & 0x8000) != 0 && collectBoundsMode != 1) {
            float m0 = GLLib.effectParams[15][1];
            float m1 = GLLib.effectParams[15][2];
            float m2 = GLLib.effectParams[15][3];
            float m3 = GLLib.effectParams[15][4];
            float m4 = GLLib.effectParams[15][5];
            float m5 = GLLib.effectParams[15][6];
            int rectW = getFrameRectW(frame);
            int rectH = getFrameRectH(frame);
            int rectX;
            if (GameConfig.enableSubtitles) {
                rectX = (spriteFlags & 0x400) == 0 && (loadFlags & 4) == 0 ? (int) frameRects8[frame << 2] : (int) frameRects16[frame << 2];
            } else {
                measureModule(tmpFrameRect, frame, 0, 0);
                rectX = tmpFrameRect[0];
            }
            int rectY;
            if (GameConfig.enableSubtitles) {
                rectY = (spriteFlags & 0x400) == 0 && (loadFlags & 4) == 0 ? (int) frameRects8[(frame << 2) + 1] : (int) frameRects16[(frame << 2) + 1];
            } else {
                measureModule(tmpFrameRect, frame, 0, 0);
                rectY = tmpFrameRect[1];
            }
            float localX = drawX - rectX;
            float localY = drawY - rectY;
            GLLib.transformPoint(x, y, m0, m1, m2, m3, m4, m5, localX, localY, rectW, rectH);
            quadCoords[0] = GLLib.transformedX;
            quadCoords[1] = GLLib.transformedY;
            GLLib.transformPoint(x, y, m0, m1, m2, m3, m4, m5, localX + sizeX, localY, rectW, rectH);
            quadCoords[2] = GLLib.transformedX;
            quadCoords[3] = GLLib.transformedY;
            GLLib.transformPoint(x, y, m0, m1, m2, m3, m4, m5, localX + sizeX, localY + sizeY, rectW, rectH);
            quadCoords[4] = GLLib.transformedX;
            quadCoords[5] = GLLib.transformedY;
            GLLib.transformPoint(x, y, m0, m1, m2, m3, m4, m5, localX, localY + sizeY, rectW, rectH);
            quadCoords[6] = GLLib.transformedX;
            quadCoords[7] = GLLib.transformedY;
        } else {
            x += drawX;
            y += drawY;
        }
        if (GameConfig.enableGlow && (pieceFlagBits & 0x10) != 0) {
            // the piece is a nested frame
            drawModules(g, mapped, x, y, pieceFlagBits & 0xf);
            return;
        }
        int transform = pieceFlagBits & 0xf;
        tmpFrameRect[0] = moduleW;
        tmpFrameRect[1] = moduleH;
        int[] size = tmpFrameRect;
        if (GameConfig.enableReflections && currentPalette >= 0) {
            moduleIdx = paletteMaps16[currentPalette][moduleIdx];
        }
        float sizeW = size[0];
        float width = size[1];
        float height;
        if ((transform & 4) != 0) {
            height = sizeW;
        } else {
            height = width;
            width = sizeW;
        }
        byte pieceType = GameConfig.enableGps && pieceTypes != null ? pieceTypes[moduleIdx] : (byte) 0;
        if (GameConfig.enableAccelerometer && collectBoundsMode == 1) {
            if (GameConfig.enableGps && pieceType == 5) {
                x -= width / 2.0F;
                y -= height / 2.0F;
            }
            if (x < clipMinX) {
                clipMinX = (int) x;
            }
            if (y < clipMinY) {
                clipMinY = (int) y;
            }
            if (x + width > clipMaxX) {
                clipMaxX = (int) (x + width);
            }
            if (y + height > clipMaxY) {
                clipMaxY = (int) (y + height);
            }
        } else if (GameConfig.enableGps && pieceType != 0 && g != null) {
            int color = pieceColors[moduleIdx];
            GLLib.setColor(color);
            switch (pieceTypes[moduleIdx]) {
                case 1:
                    GLLib.drawRect(x, y, width - 1.0F, height - 1.0F);
                    break;
                case 2:
                    if ((~0xffffff & color) != -16777216 && (~0xffffff & color) != 0) {
                        GLLib.setAlphaColor(color);
                        GLLib.fillAlphaRect(x, y, width, height);
                        break;
                    }
                    GLLib.fillRect(x, y, width, height);
                    break;
                case 3:
                case 4: {
                    int arrayIdx = findExtraIndex(moduleIdx);
                    if (arrayIdx != -1) {
                        int param1 = extraData[arrayIdx];
                        int param2 = extraData[arrayIdx + 1];
                        if ((transform & 1) != 0) {
                            param1 = 90 - param1;
                        }
                        if ((transform & 2) != 0) {
                            param1 = -param1;
                            param2 = -param2;
                        }
                        if ((transform & 4) != 0) {
                            param1 = param1 - 90;
                        }
                        if (pieceTypes[moduleIdx] == 3) {
                            GLLib.drawArc(x, y, width, height, param1, param2);
                            break;
                        }
                        GLLib.fillArc(x, y, width, height, param1, param2);
                    }
                    break;
                }
                case 6:
                case 7: {
                    int triIdx = findExtraIndex(moduleIdx);
                    if (triIdx != -1) {
                        float v0x = extraData[triIdx];
                        float v0y = extraData[triIdx + 1];
                        float v1x = extraData[triIdx + 2];
                        float v1y = extraData[triIdx + 3];
                        float originX;
                        if ((transform & 1) != 0) {
                            v0x = -v0x;
                            v1x = -v1x;
                            originX = x + (Math.abs(v0x) > Math.abs(v1x) ? Math.abs(v0x) : Math.abs(v1x));
                        } else {
                            originX = x;
                        }
                        float originY;
                        if ((transform & 2) != 0) {
                            v0y = -v0y;
                            v1y = -v1y;
                            originY = y + (Math.abs(v0y) > Math.abs(v1y) ? Math.abs(v0y) : Math.abs(v1y));
                        } else {
                            originY = y;
                        }
                        float p0x;
                        float p0y;
                        float p1x;
                        float p1y;
                        float startX;
                        float startY;
                        if ((transform & 4) != 0) {
                            float absMax = Math.abs(v0y) > Math.abs(v1y) ? Math.abs(v0y) : Math.abs(v1y);
                            p0x = -v0y;
                            p0y = v0x;
                            p1x = -v1y;
                            p1y = v1x;
                            startY = y + (originX - x);
                            startX = x - (originY - y) + absMax;
                        } else {
                            p0x = v0x;
                            p0y = v0y;
                            p1x = v1x;
                            p1y = v1y;
                            startX = originX;
                            startY = originY;
                        }
                        if (pieceTypes[moduleIdx] == 6) {
                            GLLib.drawLine(startX, startY, startX + p0x, startY + p0y);
                            GLLib.drawLine(p0x + startX, p0y + startY, startX + p1x, startY + p1y);
                            GLLib.drawLine(startX, startY, startX + p1x, startY + p1y);
                            break;
                        }
                        GLLib.fillTriangle(startX, startY, p0x + startX, p0y + startY, p1x + startX, p1y + startY);
                    }
                    break;
                }
                case 8: {
                    float lineX = x + width;
                    float lineY = y + height;
                    float startX;
                    if ((transform & 1) != 0) {
                        startX = lineX;
                        lineX = x;
                    } else {
                        startX = x;
                    }
                    if ((transform & 2) == 0) {
                        float tmp = lineY;
                        lineY = y;
                        y = tmp;
                    }
                    if ((transform & 4) == 0) {
                        float tmp = lineX;
                        lineX = startX;
                        startX = tmp;
                    }
                    GLLib.drawLine(lineX, lineY, startX, y);
                    break;
                }
                case 9: {
                    int gradIdx = findExtraIndex(moduleIdx);
                    if (gradIdx != -1) {
                        int packedColor = extraData[gradIdx] & 0xffff | extraData[gradIdx + 1] << 16 & ~0xffff;
                        short direction = extraData[gradIdx + 2];
                        int colorA;
                        int colorB;
                        if ((transform & 1) != 0 && direction < 2) {
                            colorA = packedColor;
                            colorB = color;
                        } else {
                            colorA = color;
                            colorB = packedColor;
                        }
                        int startColor;
                        int endColor;
                        if ((transform & 2) != 0 && direction > 1) {
                            startColor = colorB;
                            endColor = colorA;
                        } else {
                            startColor = colorA;
                            endColor = colorB;
                        }
                        int gradientStep;
                        if (direction == 0) {
                            gradientStep = 4;
                        } else if (direction == 1) {
                            gradientStep = 8;
                        } else if (direction == 2) {
                            gradientStep = 16;
                        } else {
                            gradientStep = 32;
                        }
                        if ((transform & 4) != 0) {
                            if (gradientStep == 4) {
                                gradientStep = 16;
                            } else if (gradientStep == 8) {
                                gradientStep = 32;
                            } else if (gradientStep == 16) {
                                gradientStep = 8;
                            } else if (gradientStep == 32) {
                                gradientStep = 4;
                            }
                        }
                        if (startColor >>> 24 == 255 && endColor >>> 24 == 255) {
                            GLLib.fillGradientRect(x, y, width, height, startColor, endColor, gradientStep);
                            break;
                        }
                        GLLib.fillAlphaGradientRect(x, y, width, height, startColor, endColor, gradientStep);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (GameConfig.enableAnimations && (spriteFlags & 0x20000000) != 0) {
            if ((transform & 4) == 0) {
                float swap = width;
                width = height;
                height = swap;
            }
            int srcX;
            if (GameConfig.enableLoop && (spriteFlags & 0x20) != 0) {
                srcX = 0xffff & pieceExtraX16[moduleIdx];
            } else {
                srcX = 0;
            }
            int srcY;
            if (GameConfig.enableLoop && (spriteFlags & 0x20) != 0) {
                srcY = 0xffff & pieceExtraY16[moduleIdx];
            } else {
                srcY = 0;
            }
            byte bankIdx = pieceSlots == null ? (byte) 0 : pieceSlots[moduleIdx];
            Texture tex = frameImages[currentFrame][bankIdx];
            if (tex != null) {
                boolean scaled;
                if (GameConfig.enableTimeoutCheck && (GLLib.effectFlags & 0x2000) != 0) {
                    GLLib.setScale(GLLib.getScaleX(), GLLib.getScaleY(), GLLib.effectParams[13][5] != 0);
                    scaled = true;
                } else {
                    scaled = false;
                }
                boolean fogged;
                boolean tinted;
                if (GameConfig.enableHaptics && (GLLib.effectFlags & 0x80000) != 0) {
                    int fogColor = GLLib.effectParams[19][0];
                    float fogAlpha = (fogColor >>> 24) / 255.0F;
                    float fogR = (fogColor >> 16 & 0xff) / 255.0F;
                    float fogG = (fogColor >> 8 & 0xff) / 255.0F;
                    float fogB = (fogColor & 0xff) / 255.0F;
                    if (GLLib.effectParams[19][1] == 0) {
                        GLLib.setBlendMode(4);
                        GlContextHolder.getGL().glColor4f(fogR, fogG, fogB, fogAlpha);
                        fogged = false;
                        tinted = true;
                    } else {
                        GLLib.flush();
                        GL10 gl = GlContextHolder.getGL();
                        gl.glEnable(2912);
                        gl.glFogfv(2918, FloatBuffer.wrap(new float[]{fogR, fogG, fogB, 1.0F}));
                        gl.glFogf(2915, -fogAlpha);
                        gl.glFogf(2916, 1.0F - fogAlpha);
                        fogged = true;
                        tinted = false;
                    }
                } else {
                    fogged = false;
                    tinted = false;
                }
                if (GameConfig.enableDebugOverlay && (GLLib.effectFlags & 0x8000) != 0 && collectBoundsMode != 1) {
                    GLLib.drawRegionQuad(tex, srcX, srcY, (int) height, (int) width, rotateMap[transform & 7],
                            quadCoords[0], quadCoords[1], quadCoords[2], quadCoords[3],
                            quadCoords[4], quadCoords[5], quadCoords[6], quadCoords[7]);
                } else {
                    GLLib.drawRegion(tex, srcX, srcY, (int) height, (int) width, rotateMap[transform & 7], x, y, 20);
                }
                GLLib.setBlendMode(1);
                if (scaled) {
                    GLLib.setScale(100.0F, 100.0F, false);
                }
                if (tinted) {
                    GLLib.flush();
                    GlContextHolder.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                }
                if (fogged) {
                    GLLib.flush();
                    GlContextHolder.getGL().glDisable(2912);
                }
            }
        }
    }

    private void drawText(Graphics g, String text, int x, int y, int anchor, boolean saveState) {
        if (text != null) {
            int drawY;
            if (GameConfig.enableSpeech) {
                if (GameConfig.enableTimeoutCheck && textScale >= 0) {
                    drawY = y + (originOffsetX * textScale >> 8);
                } else {
                    drawY = y + originOffsetX;
                }
            } else {
                drawY = y - getHeight(0);
            }
            boolean isString = text != null;
            measureText(text, null);
            if ((anchor & 0x2b) != 0) {
                if ((anchor & 8) != 0) {
                    x -= textMaxWidth;
                } else if ((anchor & 1) != 0) {
                    x -= textMaxWidth >> 1;
                }
                if ((anchor & 0x20) != 0) {
                    drawY -= textHeight;
                } else if ((anchor & 2) != 0) {
                    drawY -= textHeight >> 1;
                }
            }
            if (saveState) {
                savedFrame = currentFrame;
            }
            int i;
            if (textStartIndex >= 0) {
                i = textStartIndex;
            } else {
                i = 0;
            }
            int end;
            if (isString) {
                if (textEndIndex >= 0) {
                    end = textEndIndex;
                } else {
                    end = text.length();
                }
            } else if (textEndIndex >= 0) {
                end = textEndIndex;
            } else {
                end = ((Object[]) null).length;
            }
            int limit = textLimit >= 0 && end > textLimit ? textLimit : end;
            int drawX = x;
            for (; i < limit; i++) {
                char cc = isString ? text.charAt(i) : ((char[]) null)[i];
                if (GameConfig.enableCompass && cc == '\\') {
                    i++;
                    char code = isString ? text.charAt(i) : ((char[]) null)[i];
                    if (code == '_') {
                        underlineFlag = !underlineFlag;
                    } else if (code == '^') {
                        boldFlag = !boldFlag;
                    } else {
                        setCurrentFrame((code & 0xff) - 48);
                    }
                } else if (!GameConfig.enableNotifications || cc != separatorChar) {
                    int frame;
                    if (cc > ' ') {
                        if (GameConfig.enableSpeech) {
                            frame = getPieceIndexByChar(cc);
                        } else {
                            frame = ((byte[]) null)[cc] & 0xff;
                        }
                    } else {
                        if (cc == ' ') {
                            if (underlineFlag) {
                                if (GameConfig.enableSpeech) {
                                    int idxUnderscore = getPieceIndexByChar(95);
                                    drawModules(g, idxUnderscore, (getSpaceWidth() - getCharAdvance(idxUnderscore) >> 1) + drawX, drawY, 0);
                                } else {
                                    int idxUnderscore = ((byte[]) null)[95] & 0xff;
                                    drawModule(g, 0, idxUnderscore, (float) ((getSpaceWidth() - getCharAdvance(idxUnderscore) >> 1) + drawX), (float) drawY, 0);
                                }
                            }
                            drawX += getSpaceWidth();
                            continue;
                        }
                        if (cc == '\n') {
                            drawY = getLineHeight() + getCharHeight() + drawY;
                            drawX = x;
                            continue;
                        }
                        if (cc == '\u0001') {
                            i++;
                            char palette = isString ? text.charAt(i) : ((char[]) null)[i];
                            if (palette < paletteCount) {
                                setCurrentFrame(palette);
                            }
                            if (palette == '\u00ff') {
                                currentFrame = savedFrame;
                            }
                            continue;
                        }
                        if (cc != '\u0002') {
                            continue;
                        }
                        i++;
                        frame = isString ? text.charAt(i) : ((char[]) null)[i];
                    }
                    if (GameConfig.enableUndo) {
                        if (GameConfig.enableSpeech) {
                            if (frame > getFrameCount()) {
                                frame = 0;
                            }
                        } else if (frame >= getModuleCount(0)) {
                            frame = 0;
                        }
                    }
                    if (GameConfig.enableSpeech) {
                        drawModules(g, frame, drawX, drawY, 0);
                        if (underlineFlag) {
                            int idxUnderscore = getPieceIndexByChar(95);
                            drawModules(g, idxUnderscore, (getCharAdvance(frame) - getCharAdvance(idxUnderscore) >> 1) + drawX, drawY, 0);
                        }
                        if (boldFlag) {
                            drawX++;
                            drawModules(g, frame, drawX, drawY, 0);
                        }
                        drawX += getCharAdvance(frame) + getLetterSpacing();
                    } else {
                        if (underlineFlag) {
                            int idxUnderscore = ((byte[]) null)[95] & 0xff;
                            drawModule(g, 0, idxUnderscore, (float) ((getCharAdvance(frame) - getCharAdvance(idxUnderscore) >> 1) + drawX), (float) drawY, 0);
                        }
                        drawModule(g, 0, frame, (float) drawX, (float) drawY, 0);
                        drawX += getCharAdvance(frame) + getLetterSpacing();
                    }
                }
            }
            if (saveState) {
                currentFrame = savedFrame;
            }
        }
    }

    static int[] getIntBuffer(int[] preAlloc) {
        if (intBuffer == null) {
            intBuffer = new int[GameConfig.maxMemoryBytes];
        }
        return intBuffer;
    }

    static short[] getShortBuffer() {
        if (shortBuffer == null) {
            shortBuffer = new short[GameConfig.maxMemoryBytes];
        }
        return shortBuffer;
    }

    static void initCaches() {
        if (GameConfig.enableFog) {
            cacheIndexes = new int[3][];
            childSprites = new Sprite[3][];
            cacheCounts = new int[3];
        }
    }

    static void resetSeparator() {
        if (GameConfig.enableNotifications) {
            separatorChar = '|';
        }
    }

    // Initializes font metrics from the loaded data.
    private void computeMetrics() {
        originOffsetX = -getModuleY(0, 0);
        ascent = getModuleY(0, 1) + originOffsetX;
        if (GameConfig.enableSpeech) {
            lineGap = getModuleY(0, 2) - getModuleY(0, 1);
        } else {
            lineGap = (GameConfig.enableStreaming ? frameOffsetY16[0] & 0xffff : frameOffsetY8[0] & 0xff) >> 1;
        }
        charWidth = GameConfig.enableSpeech ? getModuleHeight(getPieceIndexByChar(32), 0)
                : GameConfig.enableStreaming ? frameOffsetX16[0] & 0xffff : frameOffsetX8[0] & 0xff;
    }

    private int getLetterSpacing() {
        return GameConfig.enableTimeoutCheck && textScale >= 0 ? letterSpacing * textScale >> 8 : letterSpacing;
    }

    private static int getLineAlign(short[] lineInfo, int line) {
        return lineInfo[line * 3 + 2];
    }

    // Expands the encoded image of one bank into the shared pixel buffer.
    private boolean decodeImage(int bank, byte[] data, int offset, int width, int height) {
        int out = 0;
        int total = width * height;
        if (GameConfig.enableArgbDecode) {
            if (intBuffer == null) {
                intBuffer = new int[GameConfig.maxMemoryBytes];
            }
        } else if (byteBuffer == null) {
            byteBuffer = new byte[GameConfig.maxMemoryBytes];
        }
        int[] palette = null;
        if (GameConfig.enableArgbDecode) {
            palette = (int[]) getPalette(bank, currentFrame);
            if (palette == null) {
                return false;
            }
        }
        int color = 0;
        byte index = 0;
        if (GameConfig.enableMipmaps && compressionType == 25840) {
            while (out < total) {
                int value = data[offset] & 0xff;
                offset++;
                if (GameConfig.enableArgbDecode) {
                    color = palette[bitMasks[bank] & value];
                } else {
                    index = (byte) (bitMasks[bank] & value);
                }
                int run = value >> bitShifts[bank];
                while (run-- >= 0) {
                    if (GameConfig.enableArgbDecode) {
                        intBuffer[out] = color;
                    } else {
                        byteBuffer[out] = index;
                    }
                    out++;
                }
            }
        } else if (GameConfig.enableEncodingRle && compressionType == 10225) {
            while (out < total) {
                int value = data[offset] & 0xff;
                offset++;
                if (value > 127) {
                    int colorIndex = data[offset] & 0xff;
                    offset++;
                    if (GameConfig.enableArgbDecode) {
                        color = palette[colorIndex];
                    } else {
                        index = (byte) colorIndex;
                    }
                    int run = value - 128;
                    while (run-- > 0) {
                        if (GameConfig.enableArgbDecode) {
                            intBuffer[out] = color;
                        } else {
                            byteBuffer[out] = index;
                        }
                        out++;
                    }
                    continue;
                }
                if (GameConfig.enableArgbDecode) {
                    intBuffer[out] = palette[value];
                } else {
                    byteBuffer[out] = (byte) value;
                }
                out++;
            }
        } else if (GameConfig.enableCompression && compressionType == 22258) {
            int readPos = offset - 1;
            int last = total - 1;
            int lastColor = 0;
            int outPos = -1;
            byte lastIndex = 0;
            while (outPos < last) {
                readPos++;
                int count = data[readPos];
                if (count < 0) {
                    count += 128;
                    do {
                        outPos++;
                        readPos++;
                        if (GameConfig.enableArgbDecode) {
                            intBuffer[outPos] = palette[data[readPos] & 0xff];
                        } else {
                            byteBuffer[outPos] = data[readPos];
                        }
                    } while (--count > 0);
                    continue;
                }
                int nextPos = readPos + 1;
                int runColor;
                byte runIndex;
                if (GameConfig.enableArgbDecode) {
                    runColor = palette[data[nextPos] & 0xff];
                    runIndex = lastIndex;
                } else {
                    runIndex = data[nextPos];
                    runColor = lastColor;
                }
                int writePos = outPos;
                do {
                    writePos++;
                    if (GameConfig.enableArgbDecode) {
                        intBuffer[writePos] = runColor;
                    } else {
                        byteBuffer[writePos] = runIndex;
                    }
                } while (--count > 0);
                outPos = writePos;
                lastIndex = runIndex;
                readPos = nextPos;
                lastColor = runColor;
            }
        } else if (GameConfig.enableEncoding4Bit && compressionType == 5632) {
            int bytes = ((total & 1) == 0 ? 0 : 2) + total >> 1;
            while (--bytes >= 0) {
                byte value = data[offset];
                offset++;
                if (GameConfig.enableArgbDecode) {
                    intBuffer[out++] = palette[value >> 4 & 0xf];
                    intBuffer[out++] = palette[value & 0xf];
                    continue;
                }
                byteBuffer[out++] = (byte) (value >> 4 & 0xf);
                byteBuffer[out++] = (byte) (value & 0xf);
            }
        } else if (GameConfig.enableEncoding2Bit && compressionType == 1024) {
            int bytes = ((total & 3) == 0 ? 0 : 4) + total >> 2;
            while (--bytes >= 0) {
                byte value = data[offset];
                offset++;
                if (GameConfig.enableArgbDecode) {
                    intBuffer[out++] = palette[value >> 6 & 3];
                    intBuffer[out++] = palette[value >> 4 & 3];
                    intBuffer[out++] = palette[value >> 2 & 3];
                    intBuffer[out++] = palette[value & 3];
                    continue;
                }
                byteBuffer[out++] = (byte) (value >> 6 & 3);
                byteBuffer[out++] = (byte) (value >> 4 & 3);
                byteBuffer[out++] = (byte) (value >> 2 & 3);
                byteBuffer[out++] = (byte) (value & 3);
            }
        } else if (GameConfig.enableEncoding1Bit && compressionType == 512) {
            int bytes = ((total & 7) == 0 ? 0 : 8) + total >> 3;
            while (--bytes >= 0) {
                byte value = data[offset];
                offset++;
                if (GameConfig.enableArgbDecode) {
                    intBuffer[out++] = palette[value >> 7 & 1];
                    intBuffer[out++] = palette[value >> 6 & 1];
                    intBuffer[out++] = palette[value >> 5 & 1];
                    intBuffer[out++] = palette[value >> 4 & 1];
                    intBuffer[out++] = palette[value >> 3 & 1];
                    intBuffer[out++] = palette[value >> 2 & 1];
                    intBuffer[out++] = palette[value >> 1 & 1];
                    intBuffer[out++] = palette[value & 1];
                    continue;
                }
                byteBuffer[out++] = (byte) (value >> 7 & 1);
                byteBuffer[out++] = (byte) (value >> 6 & 1);
                byteBuffer[out++] = (byte) (value >> 5 & 1);
                byteBuffer[out++] = (byte) (value >> 4 & 1);
                byteBuffer[out++] = (byte) (value >> 3 & 1);
                byteBuffer[out++] = (byte) (value >> 2 & 1);
                byteBuffer[out++] = (byte) (value >> 1 & 1);
                byteBuffer[out++] = (byte) (value & 1);
            }
        } else {
            if (GameConfig.enableEncodingRaw8 && compressionType == 22018) {
                int remaining = total;
                while (--remaining >= 0) {
                    if (GameConfig.enableArgbDecode) {
                        intBuffer[out] = palette[data[offset] & 0xff];
                    } else {
                        byteBuffer[out] = data[offset];
                    }
                    out++;
                    offset++;
                }
                return true;
            }
            if (GameConfig.enablePrefetch && compressionType == -23978) {
                int readPos = offset;
                int outPos;
                for (; out < total; out = outPos) {
                    int next = readPos + 1;
                    int value = data[readPos] & 0xff;
                    int afterRun;
                    if (value > 127) {
                        value -= 128;
                        int run = value;
                        outPos = out;
                        afterRun = next;
                        while (run-- > 0) {
                            if (GameConfig.enableArgbDecode) {
                                intBuffer[outPos] = palette[data[afterRun] & 0xff];
                            } else {
                                byteBuffer[outPos] = data[afterRun];
                            }
                            outPos++;
                            afterRun++;
                        }
                    } else {
                        if (GameConfig.enableArgbDecode) {
                            color = palette[data[next] & 0xff];
                        } else {
                            index = data[next];
                        }
                        outPos = out;
                        afterRun = next + 1;
                        int run = value;
                        while (run-- > 0) {
                            if (GameConfig.enableArgbDecode) {
                                intBuffer[outPos] = color;
                            } else {
                                byteBuffer[outPos] = index;
                            }
                            outPos++;
                        }
                    }
                    readPos = afterRun;
                }
                // alpha channel follows, 254 marks a run of one alpha value
                int alphaOut = 0;
                int alphaPos = readPos;
                while (alphaOut < total) {
                    int next = alphaPos + 1;
                    int alpha = data[alphaPos] & 0xff;
                    if (alpha == 254) {
                        int run = data[next] & 0xff;
                        int alphaValue = data[next + 1] & 0xff;
                        int after = next + 2;
                        while (run-- > 0) {
                            if (GameConfig.enableArgbDecode) {
                                intBuffer[alphaOut] = alphaValue << 24 | intBuffer[alphaOut] & 0xffffff;
                                alphaOut++;
                            }
                        }
                        alphaPos = after;
                        continue;
                    }
                    if (GameConfig.enableArgbDecode) {
                        intBuffer[alphaOut] = alpha << 24 | intBuffer[alphaOut] & 0xffffff;
                        alphaOut++;
                    }
                    alphaPos = next;
                }
            }
        }
        return true;
    }

    private static int getLineWidth(short[] lineInfo, int line) {
        return lineInfo[line * 3 + 3];
    }

    private int getPieceIndex(int module, int offset) {
        return moduleStart[module] + offset;
    }

    private int getModuleHeight(int module, int offset) {
        return getWidth(moduleStart[module]);
    }

    private void allocateFlags(int count) {
        if (pieceTypes == null) {
            pieceTypes = new byte[count];
            for (int i = 0; i < count; i++) {
                pieceTypes[i] = 0;
            }
        }
        if (pieceColors == null) {
            pieceColors = new int[count];
        }
    }

    // Returns the ARGB colors of a palette of the given bank.
    private Object getPalette(int bank, int palette) {
        int[] colors = null;
        int c = 0;
        if (palette >= 0 && palette < paletteCount) {
            if (GameConfig.enableAnimations && (spriteFlags & 0x20000000) != 0
                    && !(GameConfig.enableRumble && (spriteFlags2 & 0x100000) != 0)) {
                if (packedData != null) {
                    int colorCount = paletteSizes[0];
                    colors = new int[colorCount];
                    int pos = palette * (colorCount * 3 + 4 + (colorCount + 4));
                    for (int k = 0; k < colorCount; k++) {
                        colors[k] = (packedData[pos] & 0xff) << 16 | (packedData[pos + 1] & 0xff) << 8 | packedData[pos + 2] & 0xff;
                        pos += 3;
                    }
                    int alphaPos = pos + 4;
                    while (c < colorCount) {
                        int rgb = colors[c];
                        colors[c] = (packedData[alphaPos] & 0xff) << 24 | rgb;
                        c++;
                        alphaPos++;
                    }
                }
            } else if (pixelFrames != null && palette < pixelFrames[bank].length) {
                colors = pixelFrames[bank][palette];
            }
        }
        return colors;
    }

    private int getModuleCount(int frame) {
        return !GameConfig.enableAutoSave && (!GameConfig.enableAutoAim || (spriteFlags & 0x800) == 0)
                ? moduleIds8[frame] & 0xff : (int) moduleIds16[frame];
    }

    static void initCache(int slot, int count) {
        if (GameConfig.enableFog) {
            cacheCounts[slot] = count;
            cacheIndexes[slot] = new int[count];
            childSprites[slot] = new Sprite[count];
            for (int i = 0; i < cacheIndexes[slot].length; i++) {
                cacheIndexes[slot][i] = -1;
            }
        }
    }

    private int getPieceX(int index) {
        return GameConfig.enableHeartbeat && (spriteFlags & 0x40000) != 0 ? (int) pieceX16[index] : (int) pieceX8[index];
    }

    private int getPieceY(int index) {
        return GameConfig.enableHeartbeat && (spriteFlags & 0x40000) != 0 ? (int) pieceY16[index] : (int) pieceY8[index];
    }

    private int getWidth(int index) {
        return GameConfig.enableTextures ? (int) widths16A[index] : (int) widths8A[index];
    }

    private int getHeight(int index) {
        return GameConfig.enableTextures ? (int) widths16B[index] : (int) widths8B[index];
    }

    private int getFrameIndex(int index) {
        int flags = getPieceFlags(index);
        int moduleIdx;
        if (GameConfig.enableMultiFrame && (spriteFlags & 0x100000) != 0) {
            moduleIdx = typeIndex16[index];
        } else {
            moduleIdx = typeIndex8[index] & 0xff;
        }
        return GameConfig.enableLayout && (!GameConfig.enableMultiFrame || (spriteFlags & 0x100000) == 0)
                ? moduleIdx | (flags & 0xc0) << 2 : moduleIdx;
    }

    private int getPieceFlags(int index) {
        return moduleFlags[index] & 0xff;
    }

    private final int getCharAdvance(int charCode) {
        int advance;
        if (GameConfig.enableSpeech) {
            advance = GameConfig.enableTimeoutCheck && textScale >= 0 ? getModuleHeight(charCode, 0) * textScale >> 8 : getModuleHeight(charCode, 0);
        } else {
            int moduleIdx;
            if (GameConfig.enableMultiFrame && (spriteFlags & 0x100000) != 0) {
                moduleIdx = typeIndex16[charCode];
            } else {
                moduleIdx = typeIndex8[charCode] & 0xff;
            }
            advance = moduleIdx >= moduleCount ? 0
                    : GameConfig.enableTimeoutCheck && textScale >= 0
                    ? ((GameConfig.enableStreaming ? frameOffsetX16[moduleIdx] & 0xffff : frameOffsetX8[moduleIdx] & 0xff) - getWidth(charCode)) * textScale >> 8
                    : (GameConfig.enableStreaming ? frameOffsetX16[moduleIdx] & 0xffff : frameOffsetX8[moduleIdx] & 0xff) - getWidth(charCode);
        }
        return advance;
    }

    final void getBoundsData(int frame, int index, int[] out) {
        if (GameConfig.enableAutoRun && sequenceBounds != null && out != null) {
            short boundsStart = sequenceBounds[frame];
            int count = sequenceBounds[frame + 1] - boundsStart;
            if (count > 0 && index < count) {
                int bIdx = boundsStart + index << 2;
                if (GameConfig.enableTextures && (spriteFlags & 0x400) != 0) {
                    if (boundsData16 != null) {
                        out[0] = boundsData16[bIdx];
                        out[1] = boundsData16[bIdx + 1];
                        out[2] = boundsData16[bIdx + 2] & 0xffff;
                        out[3] = boundsData16[bIdx + 3] & 0xffff;
                    }
                } else if (boundsData8 != null) {
                    out[0] = boundsData8[bIdx];
                    out[1] = boundsData8[bIdx + 1];
                    out[2] = boundsData8[bIdx + 2] & 0xff;
                    out[3] = boundsData8[bIdx + 3] & 0xff;
                }
            } else {
                out[0] = 0;
                out[1] = 0;
                out[2] = 0;
                out[3] = 0;
            }
        }
    }

    final void drawModules(Graphics g, int set, float x, float y, int anchor) {
        int num = getModuleCount(set);
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                drawModule(g, set, i, x, y, anchor);
            }
        }
    }

    // Draws one module of an animation frame at the given position.
    final void drawFrameModule(Graphics g, int frame, int module, int x, int y, int anchor) {
        int index = moduleFirst[frame] + module;
        int frameId = pieceXBytes[index] & 0xff;
        if (GameConfig.enableExtendedModules) {
            frameId |= (pieceFlags[index] & 0xc0) << 2;
        }
        int offsetX = getPieceX(index);
        int offsetY = getPieceY(index);
        int flags = pieceFlags[index] & 0xf;
        if (GameConfig.enableTimeoutCheck && (GLLib.effectFlags & 0x2000) != 0 && GLLib.effectParams[13][5] == 0) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            offsetX = offsetX * scaleX / 100;
            offsetY = offsetY * scaleY / 100;
        }
        drawModules(g, frameId, offsetX + x, offsetY + y, flags);
    }

    final void drawTextAt(Graphics g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, true);
    }

    final void drawWrappedText(Graphics g, String text, short[] lineInfo, int x, int y, int maxLines, int anchor, boolean restoreAfter) {
        short lineCount = lineInfo[0];
        if (maxLines == -1) {
            maxLines = lineCount;
        }
        if (maxLines > lineCount) {
            maxLines = lineCount;
        }
        int totalHeight = getLineWidth(lineInfo, 0);
        for (int iLine = 1; iLine < maxLines; iLine++) {
            totalHeight += getLineWidth(lineInfo, iLine) + getLineHeight();
        }
        if ((anchor & 0x20) != 0) {
            y -= totalHeight;
        } else if ((anchor & 2) != 0) {
            y -= totalHeight >> 1;
        }
        savedFrame = currentFrame;
        int clipTop = GLLib.clipY;
        int clipBottom = GLLib.clipHeight + clipTop;
        int topLimit = clipTop - totalHeight;
        int bottomLimit = clipBottom + totalHeight;
        int iLine = 0;
        for (int visCount = 0; iLine < lineCount && visCount <= maxLines - 1; visCount++, iLine++) {
            textStartIndex = iLine > 0 ? getLineEnd(lineInfo, iLine - 1) : 0;
            textEndIndex = getLineEnd(lineInfo, iLine);
            // skip a leading newline
            if (textStartIndex < text.length() && text.charAt(textStartIndex) == '\n') {
                textStartIndex++;
            }
            y += iLine == 0 ? getLineWidth(lineInfo, iLine) - ascent : getLineHeight() + getLineWidth(lineInfo, iLine);
            if (y >= topLimit) {
                if (y > bottomLimit) {
                    break;
                }
                int lineX;
                if ((anchor & 0x2b) != 0) {
                    if (GameConfig.enableTimeoutCheck && textScale >= 0) {
                        if ((anchor & 8) != 0) {
                            lineX = x - (getLineAlign(lineInfo, iLine) * textScale >> 8);
                        } else if ((anchor & 1) != 0) {
                            lineX = x - (getLineAlign(lineInfo, iLine) * textScale >> 9);
                        } else {
                            lineX = x;
                        }
                    } else if ((anchor & 8) != 0) {
                        lineX = x - getLineAlign(lineInfo, iLine);
                    } else if ((anchor & 1) != 0) {
                        lineX = x - (getLineAlign(lineInfo, iLine) >> 1);
                    } else {
                        lineX = x;
                    }
                } else {
                    lineX = x;
                }
                drawText(g, text, lineX, y, 0, false);
            }
        }
        textStartIndex = -1;
        textEndIndex = -1;
        textLimit = -1;
        currentFrame = savedFrame;
    }

    final void measureText(String text, char[] frames) {
        if (text != null) {
            textMaxWidth = 0;
            textHeight = getCharHeight();
            boolean isString = text != null;
            int ci;
            if (textStartIndex >= 0) {
                ci = textStartIndex;
            } else {
                ci = 0;
            }
            int end = isString ? textEndIndex >= 0 ? textEndIndex : text.length()
                    : textEndIndex >= 0 ? textEndIndex : ((Object[]) null).length;
            boolean bold = boldFlag;
            int currWidth = 0;
            for (; ci < end; ci++) {
                char cc = isString ? text.charAt(ci) : ((char[]) null)[ci];
                if (GameConfig.enableCompass && cc == '\\') {
                    ci++;
                    if ((isString ? text.charAt(ci) : ((char[]) null)[ci]) == '^') {
                        bold = !bold;
                    }
                } else {
                    int frameIndex;
                    if (cc > ' ') {
                        if (GameConfig.enableSpeech) {
                            frameIndex = getPieceIndexByChar(cc);
                        } else {
                            frameIndex = ((byte[]) null)[cc] & 0xff;
                        }
                    } else {
                        if (cc == ' ' || GameConfig.enableNotifications && cc == separatorChar) {
                            if (!GameConfig.enableNotifications || cc == ' ') {
                                currWidth = getSpaceWidth() + currWidth;
                            }
                            continue;
                        }
                        if (cc == ' ') {
                            currWidth += getSpaceWidth();
                            continue;
                        }
                        if (cc == '\n') {
                            if (currWidth > textMaxWidth) {
                                textMaxWidth = currWidth;
                            }
                            textHeight += getLineHeight() + getCharHeight();
                            currWidth = 0;
                            continue;
                        }
                        if (cc == '\u0001') {
                            ci++;
                            continue;
                        }
                        if (cc != '\u0002') {
                            continue;
                        }
                        ci++;
                        frameIndex = isString ? text.charAt(ci) : ((char[]) null)[ci];
                    }
                    if (GameConfig.enableSpeech) {
                        if (GameConfig.enableUndo && frameIndex > getFrameCount()) {
                            frameIndex = 0;
                        }
                        currWidth += getCharAdvance(frameIndex) + getLetterSpacing();
                    } else {
                        if (GameConfig.enableUndo && frameIndex >= getModuleCount(0)) {
                            frameIndex = 0;
                        }
                        currWidth += getCharAdvance(frameIndex) + getLetterSpacing();
                    }
                    if (bold) {
                        currWidth++;
                    }
                }
            }
            if (currWidth > textMaxWidth) {
                textMaxWidth = currWidth;
            }
            if (GameConfig.enableSpeech) {
                if (textMaxWidth > 0) {
                    textMaxWidth -= getLetterSpacing();
                }
            } else if (textMaxWidth > 0) {
                textMaxWidth -= getLetterSpacing();
            }
        }
    }

    final void measureModule(int[] out, int set, int x, int y) {
        clipMinX = Integer.MAX_VALUE;
        clipMinY = Integer.MAX_VALUE;
        clipMaxX = Integer.MIN_VALUE;
        clipMaxY = Integer.MIN_VALUE;
        collectBoundsMode = 1;
        drawModules((Graphics) null, set, (float) x, (float) y, 0);
        collectBoundsMode = 0;
        out[0] = clipMinX;
        out[1] = clipMinY;
        out[2] = clipMaxX;
        out[3] = clipMaxY;
    }

    final void measureModules(int[] out, int frame, int module, int x, int y) {
        clipMinX = Integer.MAX_VALUE;
        clipMinY = Integer.MAX_VALUE;
        clipMaxX = Integer.MIN_VALUE;
        clipMaxY = Integer.MIN_VALUE;
        collectBoundsMode = 1;
        drawFrameModule(null, frame, module, 0, 0, 0);
        collectBoundsMode = 0;
        out[0] = clipMinX;
        out[1] = clipMinY;
        out[2] = clipMaxX;
        out[3] = clipMaxY;
    }

    final void loadKerning16(short[] data) {
        if (GameConfig.enableSpeech) {
            kerningCount = data[0];
            kerningTable16 = new short[kerningCount][];
            int i = 1;
            for (int i2 = 0; i2 < kerningCount; i2++) {
                kerningTable16[i2] = new short[2];
                kerningTable16[i2][0] = data[i++];
                kerningTable16[i2][1] = data[i++];
            }
            while (i < data.length) {
                short bucket = data[i++];
                short count = data[i++];
                short[] entries = new short[(count << 1) + 2];
                entries[0] = kerningTable16[bucket][0];
                entries[1] = kerningTable16[bucket][1];
                for (int k = 0; k < count; k++) {
                    entries[(k << 1) + 2] = data[i++];
                    entries[(k << 1) + 3] = data[i++];
                }
                kerningTable16[bucket] = entries;
            }
            computeMetrics();
        }
    }

    // Splits the text into lines; each line stores end index, width and height.
    final short[] wrapText(String text, int max, boolean breakChars) {
        if (wrapBuffer == null) {
            wrapBuffer = new short[GameConfig.textureSize];
        }
        int l = text.length();
        short w = 0;
        short p = 1;
        int h = ascent;
        int lastBreak = 0;
        boolean lineBold = boldFlag;
        boolean hasSpace = false;
        short wordWidth = 0;
        boolean bold = boldFlag;
        for (int i = 0; i < l; i++) {
            char cc = text.charAt(i);
            int adv = getCharAdvance(getPieceIndexByChar(cc));
            getPieceIndexByChar(cc);
            int lineH = getCharHeight();
            if (h >= lineH) {
                lineH = h;
            }
            if (cc != ' ' && (!GameConfig.enableNotifications || cc != separatorChar)) {
                if (GameConfig.enableCompass && cc == '\\') {
                    i++;
                    bold = text.charAt(i) == '^' ? !bold : bold;
                    h = lineH;
                } else if (cc == '\n') {
                    wrapBuffer[p++] = (short) i;
                    wrapBuffer[p++] = w;
                    wrapBuffer[p++] = (short) lineH;
                    w = 0;
                    wordWidth = 0;
                    h = ascent;
                    lastBreak = (short) i;
                } else {
                    if (cc < ' ') {
                        if (cc == '\u0001') {
                            i++;
                            h = lineH;
                            continue;
                        }
                        if (cc != '\u0002') {
                            h = lineH;
                            continue;
                        }
                        i++;
                    }
                    int charW = getLetterSpacing() + adv;
                    if (bold) {
                        charW++;
                    }
                    wordWidth = (short) ((short) charW + wordWidth);
                    w = (short) ((short) charW + w);
                    if (w > max) {
                        boolean noSpace = !hasSpace;
                        if (noSpace) {
                            w -= (short) charW;
                            i--;
                            i = (short) i;
                        } else {
                            i = lastBreak;
                        }
                        for (int nextPos = i; nextPos >= 0
                                && (text.charAt(nextPos) == ' ' || text.charAt(nextPos) == '\n'
                                || GameConfig.enableNotifications && text.charAt(nextPos) == separatorChar); nextPos--) {
                            if (!GameConfig.enableNotifications || text.charAt(nextPos) == ' ') {
                                w -= (short) getSpaceWidth();
                            }
                        }
                        if (noSpace) {
                            wordWidth = 0;
                        } else {
                            bold = lineBold;
                        }
                        if (text.charAt(i) != '\n') {
                            wrapBuffer[p++] = (short) (i + 1);
                            wrapBuffer[p++] = (short) (w - wordWidth);
                            wrapBuffer[p++] = (short) lineH;
                        }
                        h = ascent;
                        w = 0;
                        lineBold = bold;
                        lastBreak = i;
                        hasSpace = false;
                    } else {
                        h = lineH;
                    }
                }
            } else {
                if (!GameConfig.enableNotifications || cc == ' ') {
                    w = (short) ((short) getSpaceWidth() + w);
                }
                short spacePos = (short) i;
                hasSpace = true;
                wordWidth = 0;
                if (w > max) {
                    for (int back = spacePos; back >= 0
                            && (text.charAt(back) == ' ' || GameConfig.enableNotifications && text.charAt(back) == separatorChar); back--) {
                        if (!GameConfig.enableNotifications || text.charAt(back) == ' ') {
                            w -= (short) getSpaceWidth();
                        }
                    }
                    for (; spacePos < l && (text.charAt(spacePos) == ' '
                            || GameConfig.enableNotifications && text.charAt(spacePos) == separatorChar); spacePos++) {
                    }
                    short lastSpace = (short) (spacePos - 1);
                    wrapBuffer[p++] = (short) (lastSpace + 1);
                    wrapBuffer[p++] = w;
                    wrapBuffer[p++] = (short) lineH;
                    h = ascent;
                    w = 0;
                    lineBold = bold;
                    i = lastSpace;
                    hasSpace = false;
                    lastBreak = lastSpace;
                } else {
                    lastBreak = spacePos;
                    lineBold = bold;
                    h = lineH;
                }
            }
        }
        wrapBuffer[p++] = (short) l;
        wrapBuffer[p++] = w;
        wrapBuffer[p] = (short) h;
        wrapBuffer[0] = (short) ((short) (p + 1) / 3);
        return wrapBuffer;
    }

    final int getCurrentFrame() {
        return currentFrame;
    }

    final void release() {
        int i = 0;
        if (frameImages != null) {
            for (int i1 = 0; i1 < frameImages.length; i1++) {
                if (frameImages[i1] != null) {
                    for (int i2 = 0; i2 < frameImages[i1].length; i2++) {
                        if (frameImages[i1][i2] != null) {
                            frameImages[i1][i2].delete();
                            frameImages[i1][i2] = null;
                        }
                    }
                }
            }
        }
        if (GameConfig.enableLoop) {
            pieceExtraY16 = null;
            pieceExtraX16 = null;
        }
        if (GameConfig.enableStreaming) {
            frameOffsetX16 = null;
            frameOffsetY16 = null;
        } else {
            frameOffsetX8 = null;
            frameOffsetY8 = null;
        }
        if (GameConfig.enableMultiFrame) {
            typeIndex16 = null;
        }
        typeIndex8 = null;
        if (GameConfig.enableAutoSave) {
            moduleIds16 = null;
        } else {
            if (GameConfig.enableAutoAim) {
                moduleIds16 = null;
            }
            moduleIds8 = null;
        }
        pieceXBytes = null;
        seqLengths = null;
        moduleStart = null;
        frameRects8 = null;
        frameRects16 = null;
        boundsData8 = null;
        boundsData16 = null;
        sequenceBounds = null;
        moduleFirst = null;
        if (paletteMaps16 != null) {
            for (int i1 = 0; i1 < paletteMaps16.length; i1++) {
                paletteMaps16[i1] = null;
            }
            paletteMaps16 = null;
        }
        if (paletteOffsets8 != null) {
            for (int i1 = 0; i1 < paletteOffsets8.length; i1++) {
                paletteOffsets8[i1] = null;
            }
            paletteOffsets8 = null;
        }
        if (paletteOffsets16 != null) {
            for (int i1 = 0; i1 < paletteOffsets16.length; i1++) {
                paletteOffsets16[i1] = null;
            }
            paletteOffsets16 = null;
        }
        if (GameConfig.enableArgbDecode && pixelFrames != null) {
            for (int i1 = 0; i1 < pixelFrames.length; i1++) {
                pixelFrames[i1] = null;
            }
            pixelFrames = null;
        }
        if (GameConfig.enableCaching && (loadFlags & 1) != 0) {
            if (moduleFrameCache != null) {
                for (int i1 = 0; i1 < moduleFrameCache.length; i1++) {
                    if (moduleFrameCache[i1] != null) {
                        for (int i2 = 0; i2 < moduleFrameCache[i1].length; i2++) {
                            moduleFrameCache[i1][i2] = null;
                        }
                        moduleFrameCache[i1] = null;
                    }
                }
                moduleFrameCache = null;
            }
        } else if (frameImages != null) {
            for (; i < frameImages.length; i++) {
                frameImages[i] = null;
            }
            frameImages = null;
        }
    }

    final void releaseLoadData() {
        if (GameConfig.enableAnimations && (spriteFlags & 0x20000000) != 0) {
            packedData = null;
        }
        packedData = null;
        pixelFrames = null;
        compressedData = null;
        dataOffsets = null;
        if (!GameConfig.enableMicrophone) {
            boolean flag = defaultFlag;
        }
    }

    final int getFrameCount() {
        int count = 0;
        if (!GameConfig.enableAutoSave && (!GameConfig.enableAutoAim || (spriteFlags & 0x800) == 0)) {
            if (moduleIds8 != null) {
                count = moduleIds8.length;
            }
        } else if (moduleIds16 != null) {
            count = moduleIds16.length;
        }
        return count;
    }

    final void allocateFrames() {
        int i = 0;
        if (GameConfig.enableFog) {
            if (GameConfig.enableCaching && (loadFlags & 1) != 0) {
                if (moduleFrameCache == null) {
                    moduleFrameCache = new int[paletteCount][][];
                    for (; i < paletteCount; i++) {
                        moduleFrameCache[i] = new int[moduleCount][];
                    }
                }
            } else if (frameImages == null) {
                frameImages = new Texture[paletteCount][];
                for (; i < paletteCount; i++) {
                    frameImages[i] = new Texture[moduleCount];
                }
            }
        }
    }

    final int getLineHeight() {
        return GameConfig.enableTimeoutCheck && textScale >= 0 ? lineGap * textScale >> 8 : lineGap;
    }

    final int getTextHeight() {
        return GameConfig.enableTimeoutCheck && textScale >= 0
                ? GameConfig.enableSpeech ? ascent * textScale >> 8
                : GameConfig.enableStreaming ? (frameOffsetY16[0] & 0xff) * textScale >> 8 : (frameOffsetY8[0] & 0xff) * textScale >> 8
                : GameConfig.enableSpeech ? ascent : GameConfig.enableStreaming ? frameOffsetY16[0] & 0xff : frameOffsetY8[0] & 0xff;
    }

    final int getSpaceWidth() {
        return GameConfig.enableTimeoutCheck && textScale >= 0 ? charWidth * textScale >> 8 : charWidth;
    }

    final int getCharHeight() {
        return GameConfig.enableTimeoutCheck && textScale >= 0 ? ascent * textScale >> 8 : ascent;
    }

    final void load(byte[] data) {
        if (data != null) {
            try {
                if (!GameConfig.enableMicrophone) {
                    boolean flag = defaultFlag;
                }
                int pos = 6;
                spriteFlags = (data[2] & 0xff) + ((data[3] & 0xff) << 8) + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
                if (GameConfig.enableRumble && (spriteFlags & 0x400000) != 0) {
                    spriteFlags2 = (data[6] & 0xff) + ((data[7] & 0xff) << 8) + ((data[8] & 0xff) << 16) + ((data[9] & 0xff) << 24);
                    pos = 10;
                }
                moduleCount = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                pos += 2;
                if (moduleCount > 0) {
                    if (GameConfig.enableLoop && (spriteFlags & 0x20) != 0) {
                        pieceExtraX16 = new short[moduleCount];
                        pieceExtraY16 = new short[moduleCount];
                    }
                    if (GameConfig.enableStreaming) {
                        frameOffsetX16 = new short[moduleCount];
                        frameOffsetY16 = new short[moduleCount];
                    } else {
                        frameOffsetX8 = new byte[moduleCount];
                        frameOffsetY8 = new byte[moduleCount];
                    }
                    if (GameConfig.enableGps && (spriteFlags & 4) != 0) {
                        pieceSlots = new byte[moduleCount];
                    }
                    // these keep their value for modules with an unknown marker
                    boolean hasColor = false;
                    boolean hasImage = false;
                    boolean hasSize = false;
                    short[][] extras = null;
                    int extraTotal = 0;
                    int extraCount = 0;
                    for (int m = 0; m < moduleCount; m++) {
                        boolean hasArc;
                        boolean hasTriangle;
                        boolean hasGradient;
                        int marker = data[pos] & 0xff;
                        if (GameConfig.enableGps) {
                            hasArc = false;
                            hasTriangle = false;
                            hasGradient = false;
                            if (marker == 0) {
                                pos++;
                                if ((spriteFlags & 4) != 0) {
                                    pieceSlots[m] = data[pos];
                                    pos++;
                                }
                                hasImage = true;
                                hasColor = false;
                                hasSize = true;
                            } else if (marker == 255) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 1;
                                hasImage = false;
                                hasColor = true;
                                pos++;
                                hasSize = true;
                            } else if (marker == 254) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 2;
                                hasImage = false;
                                hasColor = true;
                                pos++;
                                hasSize = true;
                            } else if (marker == 253) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 5;
                                hasImage = false;
                                hasColor = false;
                                pos++;
                                hasSize = true;
                            } else if (marker == 252) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 3;
                                hasImage = false;
                                hasColor = true;
                                hasArc = true;
                                pos++;
                                hasSize = true;
                            } else if (marker == 251) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 4;
                                hasImage = false;
                                hasColor = true;
                                hasArc = true;
                                pos++;
                                hasSize = true;
                            } else if (marker == 250) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 6;
                                hasImage = false;
                                hasColor = true;
                                hasTriangle = true;
                                pos++;
                                hasSize = false;
                            } else if (marker == 249) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 7;
                                hasImage = false;
                                hasColor = true;
                                hasTriangle = true;
                                pos++;
                                hasSize = false;
                            } else if (marker == 248) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 8;
                                hasImage = false;
                                hasColor = true;
                                pos++;
                                hasSize = true;
                            } else if (marker == 247) {
                                allocateFlags(moduleCount);
                                pieceTypes[m] = 9;
                                hasImage = false;
                                hasColor = true;
                                hasGradient = true;
                                pos++;
                                hasSize = true;
                            }
                        } else {
                            hasArc = false;
                            hasTriangle = false;
                            hasGradient = false;
                            if (marker == 0) {
                                hasImage = true;
                                hasColor = false;
                                pos++;
                                hasSize = true;
                            }
                        }
                        if (GameConfig.enableGps) {
                            if (hasColor) {
                                pieceColors[m] = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
                                        + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);
                                pos += 4;
                            }
                            if (hasGradient) {
                                if (extras == null) {
                                    extras = new short[moduleCount][];
                                }
                                short[] extra = new short[3];
                                int value = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
                                        + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);
                                extra[0] = (short) value;
                                extra[1] = (short) (value >> 16);
                                extra[2] = (short) data[pos + 4];
                                extras[m] = extra;
                                extraCount++;
                                extraTotal += 3;
                                pos += 5;
                            }
                        }
                        if (hasImage && GameConfig.enableLoop && (spriteFlags & 0x20) != 0) {
                            pieceExtraX16[m] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                            pieceExtraY16[m] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                            pos += 4;
                        }
                        if (hasSize) {
                            if (GameConfig.enableStreaming) {
                                if ((spriteFlags & 0x10) == 0) {
                                    frameOffsetX16[m] = (short) (data[pos] & 0xff);
                                    frameOffsetY16[m] = (short) (data[pos + 1] & 0xff);
                                    pos += 2;
                                } else {
                                    frameOffsetX16[m] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                    frameOffsetY16[m] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                                    pos += 4;
                                }
                            } else {
                                frameOffsetX8[m] = data[pos];
                                frameOffsetY8[m] = data[pos + 1];
                                pos += 2;
                            }
                        }
                        if (GameConfig.enableGps) {
                            if (hasArc) {
                                if (extras == null) {
                                    extras = new short[moduleCount][];
                                }
                                short[] extra = new short[2];
                                extra[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                extra[1] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                                pos += 4;
                                extras[m] = extra;
                                extraCount++;
                                extraTotal += 2;
                            }
                            if (hasTriangle) {
                                if (extras == null) {
                                    extras = new short[moduleCount][];
                                }
                                short[] extra = new short[4];
                                extra[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                extra[1] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                                extra[2] = (short) (((data[pos + 5] & 0xff) << 8) + (data[pos + 4] & 0xff));
                                extra[3] = (short) (((data[pos + 7] & 0xff) << 8) + (data[pos + 6] & 0xff));
                                pos += 8;
                                extras[m] = extra;
                                extraCount++;
                                extraTotal += 4;
                            }
                        }
                    }
                    // pack the per-module shape parameters into extraData, indexed by extraIndex
                    if (GameConfig.enableGps && extraCount > 0) {
                        extraData = new short[extraTotal];
                        extraIndex = new short[extraCount << 1];
                        int entry = 0;
                        int offset = 0;
                        for (short s = 0; s < moduleCount; s++) {
                            int size;
                            if (pieceTypes[s] != 3 && pieceTypes[s] != 4) {
                                if (pieceTypes[s] != 6 && pieceTypes[s] != 7) {
                                    if (pieceTypes[s] == 9) {
                                        size = 3;
                                    } else {
                                        size = -1;
                                    }
                                } else {
                                    size = 4;
                                }
                            } else {
                                size = 2;
                            }
                            if (size > 0) {
                                extraIndex[entry << 1] = s;
                                extraIndex[(entry << 1) + 1] = (short) offset;
                                for (int k = 0; k < size; k++) {
                                    extraData[offset] = extras[s][k];
                                    offset++;
                                    offset = (short) offset;
                                }
                                extras[s] = null;
                                entry++;
                            }
                        }
                    }
                }
                short pieceCount = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                pos += 2;
                if (pieceCount > 0) {
                    if (GameConfig.enableMultiFrame && (spriteFlags & 0x100000) != 0) {
                        typeIndex16 = new short[pieceCount];
                    } else {
                        typeIndex8 = new byte[pieceCount];
                    }
                    if (GameConfig.enableTextures) {
                        widths16A = new short[pieceCount];
                        widths16B = new short[pieceCount];
                    } else {
                        widths8A = new byte[pieceCount];
                        widths8B = new byte[pieceCount];
                    }
                    moduleFlags = new byte[pieceCount];
                    if (GameConfig.enableDrawDistance && (spriteFlags & 0x4000) != 0) {
                        modulePalettes = new byte[pieceCount];
                    }
                    for (int k = 0; k < pieceCount; k++) {
                        if (GameConfig.enableMultiFrame && (spriteFlags & 0x100000) != 0) {
                            typeIndex16[k] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                            pos += 2;
                        } else {
                            typeIndex8[k] = data[pos];
                            pos++;
                        }
                        if (GameConfig.enableTextures) {
                            if ((spriteFlags & 0x400) != 0) {
                                widths16A[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                widths16B[k] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                                pos += 4;
                            } else {
                                widths16A[k] = (short) data[pos];
                                widths16B[k] = (short) data[pos + 1];
                                pos += 2;
                            }
                        } else {
                            widths8A[k] = data[pos];
                            widths8B[k] = data[pos + 1];
                            pos += 2;
                        }
                        if (GameConfig.enableDrawDistance && (spriteFlags & 0x4000) != 0) {
                            modulePalettes[k] = data[pos];
                            pos++;
                        }
                        moduleFlags[k] = data[pos];
                        pos++;
                    }
                }
                if (GameConfig.enableAutoRun && (spriteFlags & 0x8000) != 0) {
                    short boundsCount = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    pos += 2;
                    if ((spriteFlags & 0x400) == 0) {
                        boundsData8 = new byte[boundsCount << 2];
                        System.arraycopy(data, pos, boundsData8, 0, boundsCount << 2);
                        pos = (boundsCount << 2) + pos;
                    } else {
                        boundsData16 = new short[boundsCount << 2];
                        int total = boundsCount << 2;
                        for (int k = 0; k < total; k++) {
                            boundsData16[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                            pos += 2;
                        }
                    }
                }
                short frameCount = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                pos += 2;
                if (frameCount > 0) {
                    if (!GameConfig.enableAutoSave && (!GameConfig.enableAutoAim || (spriteFlags & 0x800) == 0)) {
                        moduleIds8 = new byte[frameCount];
                    } else {
                        moduleIds16 = new short[frameCount];
                    }
                    moduleStart = new short[frameCount];
                    if (GameConfig.enableAutoRun && (spriteFlags & 0x8000) != 0) {
                        sequenceBounds = new short[frameCount + 1];
                    }
                    short boundsTotal = 0;
                    for (int f = 0; f < frameCount; f++) {
                        if (!GameConfig.enableAutoSave && !GameConfig.enableAutoAim || (spriteFlags & 0x800) == 0) {
                            if (GameConfig.enableAutoSave) {
                                moduleIds16[f] = (short) (data[pos] & 0xff);
                            } else {
                                moduleIds8[f] = data[pos];
                            }
                            pos++;
                        } else {
                            moduleIds16[f] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                            pos += 2;
                        }
                        moduleStart[f] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                        pos += 2;
                        if (GameConfig.enableAutoRun && (spriteFlags & 0x8000) != 0 && (spriteFlags & 0x8000) != 0) {
                            sequenceBounds[f] = boundsTotal;
                            boundsTotal += data[pos];
                            pos++;
                        }
                    }
                    if (GameConfig.enableAutoRun && (spriteFlags & 0x8000) != 0) {
                        sequenceBounds[sequenceBounds.length - 1] = boundsTotal;
                    }
                    if ((spriteFlags & 0x1000) == 0) {
                        if (GameConfig.enableSubtitles) {
                            int rectSize = frameCount << 2;
                            if ((spriteFlags & 0x400) == 0) {
                                frameRects8 = new byte[rectSize];
                                for (int k = 0; k < rectSize; k++) {
                                    frameRects8[k] = data[pos];
                                    pos++;
                                }
                            } else {
                                frameRects16 = new short[rectSize];
                                for (int k = 0; k < rectSize; k++) {
                                    frameRects16[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                    pos += 2;
                                }
                            }
                        } else if ((spriteFlags & 0x400) == 0) {
                            pos = (frameCount << 2) + pos;
                        } else {
                            pos = (frameCount << 3) + pos;
                        }
                    }
                }
                short framePieceCount = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                pos += 2;
                if (framePieceCount > 0) {
                    pieceXBytes = new byte[framePieceCount];
                    pieceYBytes = new byte[framePieceCount];
                    if (GameConfig.enableHeartbeat && (spriteFlags & 0x40000) != 0) {
                        pieceX16 = new short[framePieceCount];
                        pieceY16 = new short[framePieceCount];
                    } else {
                        pieceX8 = new byte[framePieceCount];
                        pieceY8 = new byte[framePieceCount];
                    }
                    pieceFlags = new byte[framePieceCount];
                    for (int k = 0; k < framePieceCount; k++) {
                        pieceXBytes[k] = data[pos];
                        pieceYBytes[k] = data[pos + 1];
                        pos += 2;
                        if (GameConfig.enableHeartbeat && (spriteFlags & 0x40000) != 0) {
                            pieceX16[k] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                            pieceY16[k] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                            pos += 4;
                        } else {
                            pieceX8[k] = data[pos];
                            pieceY8[k] = data[pos + 1];
                            pos += 2;
                        }
                        pieceFlags[k] = data[pos];
                        pos++;
                    }
                }
                short sequenceCount = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                pos += 2;
                if (sequenceCount > 0) {
                    seqLengths = new byte[sequenceCount];
                    moduleFirst = new short[sequenceCount];
                    for (int k = 0; k < sequenceCount; k++) {
                        seqLengths[k] = data[pos];
                        moduleFirst[k] = (short) ((data[pos + 1] & 0xff) + ((data[pos + 2] & 0xff) << 8));
                        pos += 3;
                    }
                }
                if (moduleCount <= 0) {
                    if (!GameConfig.enableMicrophone) {
                        boolean flag = defaultFlag;
                    }
                } else {
                    if (GameConfig.enableParticles && (spriteFlags & 0x1000000) != 0 && (spriteFlags & 0x1000000) != 0 && pos < data.length) {
                        short paletteFormat = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                        pos += 2;
                        byte bankCount;
                        if ((spriteFlags & 0x40000000) != 0) {
                            bankCount = data[pos];
                            pos++;
                        } else {
                            bankCount = 1;
                        }
                        if (paletteSizes == null) {
                            paletteSizes = new int[bankCount];
                        }
                        for (int bank = 0; bank < bankCount; bank++) {
                            paletteCount = data[pos] & 0xff;
                            int colorCount = data[pos + 1] & 0xff;
                            pos += 2;
                            if ((GameConfig.enableEncodingRaw8 || GameConfig.enableCompression || GameConfig.enablePrefetch) && colorCount == 0) {
                                colorCount = 256;
                            }
                            paletteSizes[bank] = colorCount;
                            ensureFrameTable(bankCount);
                            pos = readPalette(pos, data, paletteFormat, colorCount, bank);
                        }
                        compressionType = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                        pos += 2;
                        if (GameConfig.enablePrefetch && compressionType == -23978) {
                            hasAlpha = true;
                            hasSemiAlpha = true;
                        }
                        if (GameConfig.enableMipmaps && (compressionType == 25840 || compressionType == -22976)) {
                            if (bitMasks == null) {
                                bitMasks = new int[bankCount];
                                bitShifts = new int[bankCount];
                            }
                            for (int bank = 0; bank < bankCount; bank++) {
                                int size = paletteSizes[bank] - 1;
                                bitMasks[bank] = 1;
                                bitShifts[bank] = 0;
                                while (size != 0) {
                                    size >>= 1;
                                    bitMasks[bank] <<= 1;
                                    bitShifts[bank]++;
                                }
                                bitMasks[bank]--;
                            }
                        }
                        if (moduleCount > 0) {
                            dataOffsets = new int[moduleCount];
                            int total = 0;
                            int readPos = pos;
                            for (int m = 0; m < moduleCount; m++) {
                                int size;
                                if ((spriteFlags & 0x80) != 0) {
                                    size = (data[readPos] & 0xff) + ((data[readPos + 1] & 0xff) << 8)
                                            + ((data[readPos + 2] & 0xff) << 16) + ((data[readPos + 3] & 0xff) << 24);
                                    readPos += 4;
                                } else {
                                    size = (short) ((data[readPos] & 0xff) + ((data[readPos + 1] & 0xff) << 8));
                                    readPos += 2;
                                }
                                dataOffsets[m] = total;
                                total += size;
                                readPos = readPos + size;
                            }
                            compressedData = new byte[total];
                            for (int m = 0; m < moduleCount; m++) {
                                int size;
                                if ((spriteFlags & 0x80) != 0) {
                                    size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
                                            + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);
                                    pos += 4;
                                } else {
                                    size = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                    pos += 2;
                                }
                                System.arraycopy(data, pos, compressedData, dataOffsets != null ? dataOffsets[m] : -1, size);
                                pos += size;
                            }
                        }
                    }
                    if (GameConfig.enableAnimations && (spriteFlags & 0x20000000) != 0 && (spriteFlags & 0x20000000) != 0) {
                        if ((spriteFlags & 0x40000000) != 0) {
                            frameBankCount = data[pos];
                            pos++;
                            frameBanks = new byte[frameBankCount][];
                        } else {
                            frameBankCount = 1;
                        }
                        paletteSizes = new int[frameBankCount];
                        frameData = new byte[frameBankCount][];
                        for (int bank = 0; bank < frameBankCount; bank++) {
                            if ((spriteFlags & 0x40000000) != 0) {
                                pos += 4;
                            }
                            int size;
                            if ((spriteFlags & 0x80) != 0) {
                                size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8)
                                        + ((data[pos + 2] & 0xff) << 16) + ((data[pos + 3] & 0xff) << 24);
                                pos += 4;
                            } else {
                                size = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                                pos += 2;
                            }
                            if ((spriteFlags & 0x40000000) != 0) {
                                frameData[bank] = new byte[size];
                                System.arraycopy(data, pos, frameData[bank], 0, size);
                            } else {
                                compressedData = new byte[size];
                                System.arraycopy(data, pos, compressedData, 0, size);
                            }
                            pos += size;
                            paletteCount = data[pos] & 0xff;
                            pos++;
                            int colorCount = data[pos] & 0xff;
                            pos++;
                            if (colorCount == 0) {
                                colorCount = 256;
                            }
                            int colorBytes = colorCount * 3 + 4;
                            int alphaBytes = colorCount + 4;
                            int paletteBytes = colorBytes + alphaBytes;
                            if ((spriteFlags & 0x40000000) != 0) {
                                frameBanks[bank] = new byte[paletteCount * paletteBytes];
                                System.arraycopy(frameData[bank], 41, frameBanks[bank], 0, colorBytes);
                                System.arraycopy(frameData[bank], colorBytes + 41 + 8, frameBanks[bank], colorBytes, alphaBytes);
                                System.arraycopy(data, pos, frameBanks[bank], paletteBytes, (paletteCount - 1) * paletteBytes);
                                pos = (paletteCount - 1) * paletteBytes + pos;
                            } else {
                                packedData = new byte[paletteCount * paletteBytes];
                                System.arraycopy(compressedData, 41, packedData, 0, colorBytes);
                                System.arraycopy(compressedData, colorBytes + 41 + 8, packedData, colorBytes, alphaBytes);
                                System.arraycopy(data, pos, packedData, paletteBytes, (paletteCount - 1) * paletteBytes);
                                pos = (paletteCount - 1) * paletteBytes + pos;
                                int alphaPos = colorBytes;
                                for (int palette = 0; palette < paletteCount; palette++) {
                                    for (int c = 0; c < colorCount; c++) {
                                        int alpha = packedData[alphaPos] & 0xff;
                                        if (alpha != 255) {
                                            hasAlpha = true;
                                            if (alpha != 0) {
                                                hasSemiAlpha = true;
                                                break;
                                            }
                                        }
                                        alphaPos++;
                                    }
                                    alphaPos += colorBytes + 4;
                                }
                            }
                            paletteSizes[bank] = colorCount;
                        }
                    }
                    if (GameConfig.enableRumble && (spriteFlags & 0x400000) != 0 && (spriteFlags2 & 0x100000) != 0) {
                        short paletteFormat = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                        pos += 2;
                        compressionType = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                        pos += 2;
                        frameBankCount = data[pos];
                        pos++;
                        if (paletteSizes == null) {
                            paletteSizes = new int[frameBankCount];
                        }
                        frameData = new byte[frameBankCount][];
                        for (int bank = 0; bank < frameBankCount; bank++) {
                            paletteCount = data[pos] & 0xff;
                            int colorCount = data[pos + 1] & 0xff;
                            pos += 2;
                            if ((GameConfig.enableEncodingRaw8 || GameConfig.enableCompression || GameConfig.enablePrefetch) && colorCount == 0) {
                                colorCount = 256;
                            }
                            paletteSizes[bank] = colorCount;
                            ensureFrameTable(frameBankCount);
                            pos = readPalette(pos, data, paletteFormat, colorCount, bank);
                        }
                        if (GameConfig.enableMipmaps && (compressionType == 25840 || compressionType == -22976)) {
                            if (bitMasks == null) {
                                bitMasks = new int[frameBankCount];
                                bitShifts = new int[frameBankCount];
                            }
                            for (int bank = 0; bank < frameBankCount; bank++) {
                                int size = paletteSizes[bank] - 1;
                                bitMasks[bank] = 1;
                                bitShifts[bank] = 0;
                                while (size != 0) {
                                    size >>= 1;
                                    bitMasks[bank] <<= 1;
                                    bitShifts[bank]++;
                                }
                                bitMasks[bank]--;
                            }
                        }
                        for (int bank = 0; bank < frameBankCount; bank++) {
                            short width = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                            short height = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                            int size = (data[pos + 4] & 0xff) + ((data[pos + 5] & 0xff) << 8)
                                    + ((data[pos + 6] & 0xff) << 16) + ((data[pos + 7] & 0xff) << 24);
                            int imagePos = pos + 8;
                            int count = paletteCount;
                            if (frameImages == null) {
                                frameImages = new Texture[count][];
                            }
                            for (int palette = 0; palette < count; palette++) {
                                setCurrentFrame(palette);
                                if (frameImages[palette] == null) {
                                    frameImages[palette] = new Texture[moduleCount];
                                }
                                if (GameConfig.enableArgbDecode && decodeImage(bank, data, imagePos, width, height)) {
                                    if (GameConfig.enableEdgeBleed && GLLib.isFilteringEnabled()) {
                                        // give transparent pixels the color of an opaque neighbour
                                        int[] pixels = intBuffer;
                                        int total = width * height;
                                        for (int p = 1; p < total - 1; p++) {
                                            if (pixels[p] >>> 24 == 0) {
                                                if (pixels[p + 1] >>> 24 != 0) {
                                                    pixels[p] = pixels[p + 1] & 0xffffff;
                                                } else if (pixels[p - 1] >>> 24 != 0) {
                                                    pixels[p] = pixels[p - 1] & 0xffffff;
                                                } else if (p - width > 0 && pixels[p - width] >>> 24 != 0) {
                                                    pixels[p] = pixels[p - width] & 0xffffff;
                                                } else if (p + width < total && pixels[p + width] >>> 24 != 0) {
                                                    pixels[p] = pixels[p + width] & 0xffffff;
                                                }
                                            }
                                        }
                                    }
                                    frameImages[palette][bank] = Texture.fromPixels(intBuffer, width, height);
                                }
                                texCount += width * height;
                            }
                            if (flagDefaultTrue) {
                                pos = imagePos + size;
                            } else if ((spriteFlags & 0x40000000) != 0) {
                                frameData[bank] = new byte[size];
                                System.arraycopy(data, imagePos, frameData[bank], 0, size);
                                pos = imagePos + size;
                            } else {
                                compressedData = new byte[size];
                                System.arraycopy(data, imagePos, compressedData, 0, size);
                                pos = imagePos + size;
                            }
                        }
                        setCurrentFrame(0);
                        spriteFlags |= 0x20000000;
                    }
                    if (GameConfig.enableReflections) {
                        currentPalette = -1;
                        if ((spriteFlags2 & 0x20000) != 0) {
                            if (GameConfig.enableReflections) {
                                short mapCount = GLLib.readShort(data, pos);
                                pos += 2;
                                paletteMaps16 = new short[mapCount][];
                                if ((spriteFlags2 & 0x40000) != 0) {
                                    if ((spriteFlags2 & 0x80000) != 0) {
                                        paletteOffsets16 = new short[mapCount][];
                                    } else {
                                        paletteOffsets8 = new byte[mapCount][];
                                    }
                                }
                                for (int map = 0; map < mapCount; map++) {
                                    if (paletteMaps16[map] == null) {
                                        paletteMaps16[map] = new short[moduleCount];
                                        for (int k = 0; k < moduleCount; k++) {
                                            paletteMaps16[map][k] = (short) k;
                                        }
                                    }
                                    if ((spriteFlags2 & 0x40000) != 0) {
                                        if ((spriteFlags2 & 0x80000) != 0) {
                                            paletteOffsets16[map] = new short[moduleCount << 1];
                                        } else {
                                            paletteOffsets8[map] = new byte[moduleCount << 1];
                                        }
                                    }
                                    short mapEntryCount = GLLib.readShort(data, pos);
                                    pos += 2;
                                    for (int j = 0; j < mapEntryCount; j++) {
                                        short module = GLLib.readShort(data, pos);
                                        pos += 2;
                                        short target = GLLib.readShort(data, pos);
                                        pos += 2;
                                        paletteMaps16[map][module] = target;
                                        if ((spriteFlags2 & 0x40000) != 0) {
                                            if ((spriteFlags2 & 0x80000) != 0) {
                                                short shiftX = GLLib.readShort(data, pos);
                                                pos += 2;
                                                short shiftY = GLLib.readShort(data, pos);
                                                pos += 2;
                                                paletteOffsets16[map][module << 1] = shiftX;
                                                paletteOffsets16[map][(module << 1) + 1] = shiftY;
                                            } else {
                                                paletteOffsets8[map][module << 1] = data[pos];
                                                paletteOffsets8[map][(module << 1) + 1] = data[pos + 1];
                                                pos += 2;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            paletteMaps16 = new short[GameConfig.colorDepth][];
                        }
                    }
                    if (GameConfig.enableSubtitles && (spriteFlags & 0x1000) != 0) {
                        int frameTotal = getFrameCount();
                        if (frameTotal > 0) {
                            int point = 0;
                            if ((spriteFlags & 0x400) == 0 && (loadFlags & 4) == 0) {
                                frameRects8 = new byte[frameTotal << 2];
                                for (int f = 0; f < frameTotal; f++) {
                                    measureModule(tmpFrameRect, f, 0, 0);
                                    frameRects8[point++] = (byte) tmpFrameRect[0];
                                    frameRects8[point++] = (byte) tmpFrameRect[1];
                                    frameRects8[point++] = (byte) (tmpFrameRect[2] - tmpFrameRect[0]);
                                    frameRects8[point++] = (byte) (tmpFrameRect[3] - tmpFrameRect[1]);
                                }
                            } else {
                                frameRects16 = new short[frameTotal << 2];
                                for (int f = 0; f < frameTotal; f++) {
                                    measureModule(tmpFrameRect, f, 0, 0);
                                    frameRects16[point++] = (short) tmpFrameRect[0];
                                    frameRects16[point++] = (short) tmpFrameRect[1];
                                    frameRects16[point++] = (short) (tmpFrameRect[2] - tmpFrameRect[0]);
                                    frameRects16[point++] = (short) (tmpFrameRect[3] - tmpFrameRect[1]);
                                }
                            }
                        }
                    } else if ((loadFlags & 4) != 0 && GameConfig.enableSubtitles) {
                        loadFlags &= ~4;
                    }
                    if (!GameConfig.enableMicrophone) {
                        boolean flag = defaultFlag;
                    }
                }
            } catch (Exception e) {
                if (GameConfig.enableUndo) {
                    GLLib.debugLog(new StringBuffer("ASprite.Load().").append(e).toString());
                }
            }
        }
    }

    final void loadKerning(int[] data) {
        if (GameConfig.enableSpeech && GameConfig.enableRussian) {
            kerningCount32 = data[0];
            kerningTable32 = new int[kerningCount32][];
            int i = 1;
            for (int i2 = 0; i2 < kerningCount32; i2++) {
                kerningTable32[i2] = new int[2];
                kerningTable32[i2][0] = data[i++];
                kerningTable32[i2][1] = data[i++];
            }
            while (i < data.length) {
                int bucket = data[i++];
                int count = data[i++];
                int[] entries = new int[(count << 1) + 2];
                entries[0] = kerningTable32[bucket][0];
                entries[1] = kerningTable32[bucket][1];
                for (int k = 0; k < count; k++) {
                    entries[(k << 1) + 2] = data[i++];
                    entries[(k << 1) + 3] = data[i++];
                }
                kerningTable32[bucket] = entries;
            }
            computeMetrics();
        }
    }

    final int getPieceYByte(int frame, int index) {
        return pieceYBytes[moduleFirst[frame] + index] & 0xff;
    }

    final int getFramePieceFlags(int frame, int index) {
        return pieceFlags[moduleFirst[frame] + index] & 0xf;
    }

    final int getFramePieceX(int frame, int index) {
        return getPieceX(moduleFirst[frame] + index);
    }

    final int getFramePieceY(int frame, int index) {
        return getPieceY(moduleFirst[frame] + index);
    }

    final int getModuleY(int moduleIndex, int moduleOffset) {
        return getHeight(moduleStart[moduleIndex] + moduleOffset);
    }

    final int getFrameModuleId(int frame, int index) {
        int piece = moduleFirst[frame] + index;
        int frameId = pieceXBytes[piece] & 0xff;
        return GameConfig.enableExtendedModules ? frameId | (pieceFlags[piece] & 0xc0) << 2 : frameId;
    }

    final int getSeqLength(int index) {
        return seqLengths[index] & 0xff;
    }

    final int getFrameRectW(int frame) {
        int width;
        if (GameConfig.enableSubtitles) {
            width = (spriteFlags & 0x400) == 0 && (loadFlags & 4) == 0 ? frameRects8[(frame << 2) + 2] & 0xff : frameRects16[(frame << 2) + 2] & 0xffff;
        } else {
            measureModule(tmpFrameRect, frame, 0, 0);
            width = tmpFrameRect[2] - tmpFrameRect[0];
        }
        return width;
    }

    final int getFrameRectH(int frame) {
        int height;
        if (GameConfig.enableSubtitles) {
            height = (spriteFlags & 0x400) == 0 && (loadFlags & 4) == 0 ? frameRects8[(frame << 2) + 3] & 0xff : frameRects16[(frame << 2) + 3] & 0xffff;
        } else {
            measureModule(tmpFrameRect, frame, 0, 0);
            height = tmpFrameRect[3] - tmpFrameRect[1];
        }
        return height;
    }

    // Counts the modules of a frame, expanding nested frames.
    final int countModules(int frame) {
        int count = getModuleCount(frame);
        int total = count;
        for (int m = 0; m < count; m++) {
            int moduleIdx = getFrameIndex(getPieceIndex(frame, m));
            if ((getPieceFlags(getPieceIndex(frame, m)) & 0x10) != 0) {
                total--;
                total += countModules(moduleIdx);
            }
        }
        return total;
    }

    final int getBoundsCount(int frame) {
        return GameConfig.enableAutoRun && sequenceBounds != null ? sequenceBounds[frame + 1] - sequenceBounds[frame] : 0;
    }

    // Looks up the glyph for a character code in the bucketed lookup table.
    final int getPieceIndexByChar(int charCode) {
        int k = 2;
        int result = 0;
        if (GameConfig.enableRussian ? kerningTable32 != null : kerningTable16 != null) {
            if (GameConfig.enableRussian) {
                int bucket = charCode % kerningCount32;
                if (kerningTable32[bucket][0] == charCode) {
                    result = kerningTable32[bucket][1];
                } else {
                    int length = kerningTable32[bucket].length;
                    for (; k < length && kerningTable32[bucket][k] != charCode; k += 2) {
                    }
                    result = k >= length ? 1 : kerningTable32[bucket][k + 1];
                }
            } else {
                int bucket = charCode % kerningCount;
                if (kerningTable16[bucket][0] == charCode) {
                    result = kerningTable16[bucket][1];
                } else {
                    int length = kerningTable16[bucket].length;
                    int pos;
                    for (pos = 2; pos < length && kerningTable16[bucket][pos] != charCode; pos += 2) {
                    }
                    if (pos >= length) {
                        result = 1;
                    } else {
                        result = kerningTable16[bucket][pos + 1];
                    }
                }
            }
        }
        return result;
    }

    final void setLetterSpacing(int spacing) {
        this.letterSpacing = spacing;
    }

    final void setCurrentFrame(int frame) {
        if (frame < paletteCount && frame >= 0) {
            this.currentFrame = frame;
        }
    }
}
