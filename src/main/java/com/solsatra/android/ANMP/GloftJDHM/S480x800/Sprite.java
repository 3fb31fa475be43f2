package com.solsatra.android.ANMP.GloftJDHM.S480x800;

import java.lang.reflect.Array;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import platform.android.render.GlContextHolder;
import platform.android.render.Graphics;

public class Sprite
{
  private static int altIntBuffer[];
  private static Sprite cacheSprites[][];
  private static int intBuffer[];
  private static short shortBuffer[];
  private static byte byteBuffer[];
  private static int boundsMinX;
  private static int boundsMinY;
  private static int boundsMaxX;
  private static int boundsMaxY;
  private static int cacheKeys[][];
  private static int cacheSizes[];
  private static int savedFrame;
  static int textMaxWidth;
  private static int totalTextHeight;
  private static short wrapBuffer[];
  private static float vertexCoords[];
  private static int transformTable[];
  private static int flipXTable[];
  private static int flipYTable[];
  private static int rotateTable[];
  private static int frameCoords[];
  private static boolean unusedFlag;
  private static char separatorChar;
  private static int textStartIndex;
  private static int textEndIndex;
  private static int textLimit;
  private static int measuring;

  private Frame frames[][];
  private short shortWidths[];
  private short shortHeights[];
  private byte byteWidths[];
  private byte byteHeights[];
  private short shapeData[];
  private short shapeIndex[];
  private byte childCounts[];
  private short childCountsWide[];
  private short childBase[];
  private byte rectBytes[];
  private short rectShorts[];
  private byte extraBytes[];
  private short extraShorts[];
  private short rangeStarts[];
  private byte frameRefs[];
  private short frameRefsWide[];
  private byte partFlags[];
  private short offsetXShort[];
  private short offsetYShort[];
  private byte offsetXByte[];
  private byte offsetYByte[];
  private byte partPalette[];
  private byte seqCounts[];
  private short seqStarts[];
  private byte cellFrameIdx[];
  private byte cellExtras[];
  private int partCount;
  private short partOffsetX[];
  private short partOffsetY[];
  private byte cellKinds[];
  private byte cellSpecial[];
  private int cellColors[];
  private byte layerCount;
  private byte frameBlocks[][];
  private int lineHeight;
  private short cellXShort[];
  private short cellYShort[];
  private byte cellXByte[];
  private byte cellYByte[];
  private byte cellFlags[];
  private short remapTables[][];
  private short remapShort[][];
  private byte remapByte[][];
  private int activeRemap;
  private byte rawData[];
  private int rawOffsets[];
  private byte rawFrames[][];
  private int spriteFlags;
  private int spriteFlags2;
  private int paletteData[][][];
  private byte paletteRaw[];
  int frameCount;
  private int paletteSizes[];
  private int currentFrame;
  private boolean hasAlpha;
  private boolean hasTransparent;
  private int runtimeFlags;
  private short formatCode;
  private int bitMasks[];
  private int bitShifts[];
  private int cachedFrames[][][];
  private int lineGap;
  private int letterSpacing;
  private int spaceWidth;
  private int baseOffset;
  private short glyphMap[][];
  private short glyphMapSize;
  private int glyphMapInts[][];
  private int glyphMapIntSize;
  private int totalPixels = 0;
  private boolean underline = false;
  private boolean italic = false;
  private byte spareBytes[] = null;
  private int fontScale = -1;
  private boolean skipCopy = true;

  static
  {
    int screenWidth = GameConfig2.screenWidth;
    int screenHeight = GameConfig2.screenHeight;
    vertexCoords = new float[8];
    transformTable = new int[] { 0, 2, 1, 3, 5, 7, 4, 6 };
    flipXTable = new int[] { 1, 0, 3, 2, 6, 7, 4, 5 };
    flipYTable = new int[] { 2, 3, 0, 1, 5, 4, 7, 6 };
    rotateTable = new int[] { 4, 5, 6, 7, 3, 2, 1, 0 };
    frameCoords = new int[4];
    unusedFlag = true;
    separatorChar = '|';
    textStartIndex = -1;
    textEndIndex = -1;
    textLimit = -1;
    measuring = 0;
  }

  private void allocPixelLayers(int layers)
  {
    if (this.paletteData == null)
    {
      int[] dims = { layers, GameConfig2.maxPalettes };
      this.paletteData = (int[][][]) Array.newInstance(int[].class, dims);
    }
  }

  private int findShapeIndex(int part)
  {
    if (this.shapeIndex != null)
    {
      for (int i = 0; i < this.shapeIndex.length; i += 2)
      {
        if (this.shapeIndex[i] == part)
          return this.shapeIndex[i + 1];
      }
    }
    return -1;
  }

  private int decodePixels(int pos, byte[] data, int format, int count, int layer)
  {
    for (int pal = 0; pal < this.frameCount; pal++)
    {
      this.paletteData[layer][pal] = new int[count];
      int[] colors = this.paletteData[layer][pal];
      if (GameConfig2.supportPalette8888 && format == -30584)
      {
        for (int c = 0; c < count; c++)
        {
          int color = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
          if ((~0xFFFFFF & color) != -16777216)
          {
            this.hasAlpha = true;
            if ((~0xFFFFFF & color) != 0)
              this.hasTransparent = true;
          }
          colors[c] = color;
        }
      }
      else if (GameConfig2.supportPalette4444 && format == 17476)
      {
        for (int c = 0; c < count; c++)
        {
          short value = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          if ((0xF000 & value) != 61440)
          {
            this.hasAlpha = true;
            if ((0xF000 & value) != 0)
              this.hasTransparent = true;
          }
          colors[c] = value & 0xF | ((0xF000 & value) << 16 | (0xF000 & value) << 12 | (value & 0xF00) << 12
              | (value & 0xF00) << 8 | (value & 0xF0) << 8 | (value & 0xF0) << 4 | (value & 0xF) << 4);
        }
      }
      else if (GameConfig2.supportPalette1555 && format == 21781)
      {
        for (int c = 0; c < count; c++)
        {
          short value = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          int alpha = -16777216;
          if ((0x8000 & value) != 32768)
          {
            alpha = 0;
            this.hasAlpha = true;
          }
          int color = alpha | (value & 0x7C00) << 9 | (value & 0x3E0) << 6 | (value & 0x1F) << 3;
          if (color == 16253176)
            color = 16711935;
          colors[c] = color;
        }
      }
      else if (GameConfig2.supportPalette0565 && format == 25861)
      {
        for (int c = 0; c < count; c++)
        {
          short value = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          int alpha = -16777216;
          if ((0xFFFF & value) == 63519)
          {
            alpha = 0;
            this.hasAlpha = true;
          }
          int color = alpha | (0xF800 & value) << 8 | (value & 0x7E0) << 5 | (value & 0x1F) << 3;
          if (color == 16253176)
            color = 16711935;
          colors[c] = color;
        }
      }
      GLLib.onLoadStep();
    }
    return pos;
  }

  private static int lineEnd(short lines[], int line)
  {
    return lines[line * 3 + 1];
  }

  private void drawPart(Graphics g, int frame, int part, float x, float y, int flags)
  {
    int index = partIndex(frame, part);
    int partFlag = partFlagsOf(index);
    int module = frameIndexOf(index);
    if (GameConfig2.usePartPalettes && (this.spriteFlags & 0x4000) != 0 && (this.runtimeFlags & 0x10) == 0)
      this.currentFrame = this.partPalette[index] & 0xFF;
    float remapX = 0.0F;
    float remapY = 0.0F;
    int remapped;
    if (GameConfig2.useModuleRemap && (!GameConfig2.useHyperFrames || (partFlag & 0x10) == 0) && this.activeRemap >= 0)
    {
      if ((this.spriteFlags2 & 0x40000) != 0)
      {
        if ((this.spriteFlags2 & 0x80000) != 0)
        {
          remapX = this.remapShort[this.activeRemap][module << 1];
          remapY = this.remapShort[this.activeRemap][(module << 1) + 1];
        }
        else
        {
          remapX = this.remapByte[this.activeRemap][module << 1];
          remapY = this.remapByte[this.activeRemap][(module << 1) + 1];
        }
      }
      remapped = this.remapTables[this.activeRemap][module];
    }
    else
    {
      remapped = module;
    }
    int height;
    int width;
    if (GameConfig2.useHyperFrames && (partFlag & 0x10) != 0)
    {
      height = 0;
      width = 0;
    }
    else
    {
      width = GameConfig2.useShortModuleSizes ? this.shortWidths[remapped] & 0xFFFF : this.byteWidths[remapped] & 0xFF;
      height = GameConfig2.useShortModuleSizes ? this.shortHeights[remapped] & 0xFFFF : this.byteHeights[remapped] & 0xFF;
    }
    float offX = offsetX(index) + remapX;
    float offY = offsetY(index) + remapY;
    int drawH;
    int drawW;
    if ((partFlag & 0x4) != 0)
    {
      drawH = width;
      drawW = height;
    }
    else
    {
      drawH = height;
      drawW = width;
    }
    if ((flags & 0x1) != 0)
    {
      partFlag = partFlag & ~7 | flipXTable[partFlag & 0x7];
      offX = -offX - drawW;
    }
    if ((flags & 0x2) != 0)
    {
      partFlag = partFlag & ~7 | flipYTable[partFlag & 0x7];
      offY = -offY - drawH;
    }
    float shiftX;
    float shiftY;
    if ((flags & 0x4) != 0)
    {
      partFlag = partFlag & ~7 | rotateTable[partFlag & 0x7];
      shiftX = -offY - drawH;
      shiftY = offX;
    }
    else
    {
      shiftX = offX;
      shiftY = offY;
    }
    if (GameConfig2.supportScaling && (GLLib.renderFlags & 0x2000) != 0 && (!GameConfig2.supportBoundsMeasure || measuring != 1)
        && GLLib.renderParams[13][5] == 0)
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      if (GLLib.renderParams[13][6] % GLLib.scaleStepDivisor != 0)
      {
        GLLib.renderParams[16][1] = (int) -shiftX;
        GLLib.renderParams[16][2] = (int) -shiftY;
      }
      shiftX = shiftX * scaleX / 100.0F;
      shiftY = shiftY * scaleY / 100.0F;
    }
    if (GameConfig2.supportTransform && (GLLib.renderFlags & 0x8000) != 0 && measuring != 1)
    {
      float m1 = GLLib.renderParams[15][1];
      float m2 = GLLib.renderParams[15][2];
      float m3 = GLLib.renderParams[15][3];
      float m4 = GLLib.renderParams[15][4];
      float m5 = GLLib.renderParams[15][5];
      float m6 = GLLib.renderParams[15][6];
      int frameW = rectWidth(frame);
      int frameH = rectHeight(frame);
      int boundsX;
      if (GameConfig2.cacheFrameBounds)
      {
        boundsX = (this.spriteFlags & 0x400) == 0 && (this.runtimeFlags & 0x4) == 0 ? (int) this.rectBytes[frame << 2] : (int) this.rectShorts[frame << 2];
      }
      else
      {
        measureBounds(frameCoords, frame, 0, 0);
        boundsX = frameCoords[0];
      }
      int boundsY;
      if (GameConfig2.cacheFrameBounds)
      {
        boundsY = (this.spriteFlags & 0x400) == 0 && (this.runtimeFlags & 0x4) == 0 ? (int) this.rectBytes[(frame << 2) + 1] : (int) this.rectShorts[(frame << 2) + 1];
      }
      else
      {
        measureBounds(frameCoords, frame, 0, 0);
        boundsY = frameCoords[1];
      }
      float localX = shiftX - boundsX;
      float localY = shiftY - boundsY;
      GLLib.transformPoint(x, y, m1, m2, m3, m4, m5, m6, localX, localY, frameW, frameH);
      vertexCoords[0] = GLLib.transformedX;
      vertexCoords[1] = GLLib.transformedY;
      GLLib.transformPoint(x, y, m1, m2, m3, m4, m5, m6, localX + drawW, localY, frameW, frameH);
      vertexCoords[2] = GLLib.transformedX;
      vertexCoords[3] = GLLib.transformedY;
      GLLib.transformPoint(x, y, m1, m2, m3, m4, m5, m6, localX + drawW, localY + drawH, frameW, frameH);
      vertexCoords[4] = GLLib.transformedX;
      vertexCoords[5] = GLLib.transformedY;
      GLLib.transformPoint(x, y, m1, m2, m3, m4, m5, m6, localX, localY + drawH, frameW, frameH);
      vertexCoords[6] = GLLib.transformedX;
      vertexCoords[7] = GLLib.transformedY;
    }
    else
    {
      x += shiftX;
      y += shiftY;
    }
    if (GameConfig2.useHyperFrames && (partFlag & 0x10) != 0)
    {
      drawItem(g, remapped, x, y, partFlag & 0xF);
    }
    else
    {
      int transform = partFlag & 0xF;
      frameCoords[0] = width;
      frameCoords[1] = height;
      int[] coords = frameCoords;
      if (GameConfig2.useModuleRemap && this.activeRemap >= 0)
        module = this.remapTables[this.activeRemap][module];
      float sizeW = coords[0];
      float sizeH = coords[1];
      float boxW;
      float boxH;
      if ((transform & 0x4) != 0)
      {
        boxW = sizeH;
        boxH = sizeW;
      }
      else
      {
        boxW = sizeW;
        boxH = sizeH;
      }
      if (GameConfig2.supportBoundsMeasure && measuring == 1)
      {
        // centered shapes are measured around their origin
        if (GameConfig2.useShapeModules && (GameConfig2.useShapeModules && this.cellKinds != null ? this.cellKinds[module] : (byte) 0) == 5)
        {
          x -= boxW / 2.0F;
          y -= boxH / 2.0F;
        }
        if (x < boundsMinX)
          boundsMinX = (int) x;
        if (y < boundsMinY)
          boundsMinY = (int) y;
        if (x + boxW > boundsMaxX)
          boundsMaxX = (int) (x + boxW);
        if (y + boxH > boundsMaxY)
          boundsMaxY = (int) (y + boxH);
      }
      else if (GameConfig2.useShapeModules && (GameConfig2.useShapeModules && this.cellKinds != null ? this.cellKinds[module] : (byte) 0) != 0 && g != null)
      {
        int color = this.cellColors[module];
        GLLib.setColor(color);
        switch (this.cellKinds[module])
        {
        case 1:
          GLLib.drawRect(x, y, boxW - 1.0F, boxH - 1.0F);
          break;
        case 2:
          if ((~0xFFFFFF & color) != -16777216 && (~0xFFFFFF & color) != 0)
          {
            GLLib.setBlendColor(color);
            GLLib.fillRectBlended(x, y, boxW, boxH);
            break;
          }
          GLLib.fillRect(x, y, boxW, boxH);
          break;
        case 3:
        case 4:
        {
          int shape = findShapeIndex(module);
          if (shape != -1)
          {
            int startAngle = this.shapeData[shape];
            int arcAngle = this.shapeData[shape + 1];
            if ((transform & 0x1) != 0)
              startAngle = 90 - startAngle;
            if ((transform & 0x2) != 0)
            {
              startAngle = -startAngle;
              arcAngle = -arcAngle;
            }
            if ((transform & 0x4) != 0)
              startAngle -= 90;
            if (this.cellKinds[module] == 3)
            {
              GLLib.drawArc(x, y, boxW, boxH, startAngle, arcAngle);
              break;
            }
            GLLib.fillArc(x, y, boxW, boxH, startAngle, arcAngle);
          }
          break;
        }
        case 6:
        case 7:
        {
          int shape = findShapeIndex(module);
          if (shape != -1)
          {
            float p1x = this.shapeData[shape];
            float p1y = this.shapeData[shape + 1];
            float p2x = this.shapeData[shape + 2];
            float p2y = this.shapeData[shape + 3];
            float originX;
            if ((transform & 0x1) != 0)
            {
              p1x = -p1x;
              p2x = -p2x;
              originX = x + (Math.abs(p1x) > Math.abs(p2x) ? Math.abs(p1x) : Math.abs(p2x));
            }
            else
            {
              originX = x;
            }
            float originY;
            if ((transform & 0x2) != 0)
            {
              p1y = -p1y;
              p2y = -p2y;
              originY = y + (Math.abs(p1y) > Math.abs(p2y) ? Math.abs(p1y) : Math.abs(p2y));
            }
            else
            {
              originY = y;
            }
            if ((transform & 0x4) != 0)
            {
              float extent = Math.abs(p1y) > Math.abs(p2y) ? Math.abs(p1y) : Math.abs(p2y);
              float rotatedX1 = -p1y;
              p1y = p1x;
              p1x = rotatedX1;
              float rotatedX2 = -p2y;
              p2y = p2x;
              p2x = rotatedX2;
              float rotatedOriginY = y + (originX - x);
              originX = x - (originY - y) + extent;
              originY = rotatedOriginY;
            }
            if (this.cellKinds[module] == 6)
            {
              GLLib.drawLine(originX, originY, originX + p1x, originY + p1y);
              GLLib.drawLine(p1x + originX, p1y + originY, originX + p2x, originY + p2y);
              GLLib.drawLine(originX, originY, originX + p2x, originY + p2y);
              break;
            }
            GLLib.fillTriangle(originX, originY, p1x + originX, p1y + originY, p2x + originX, p2y + originY);
          }
          break;
        }
        case 8:
        {
          float lineX1 = x + boxW;
          float lineY1 = y + boxH;
          float lineX2;
          if ((transform & 0x1) != 0)
          {
            lineX2 = lineX1;
            lineX1 = x;
          }
          else
          {
            lineX2 = x;
          }
          if ((transform & 0x2) == 0)
          {
            float swap = lineY1;
            lineY1 = y;
            y = swap;
          }
          if ((transform & 0x4) == 0)
          {
            float swap = lineX1;
            lineX1 = lineX2;
            lineX2 = swap;
          }
          GLLib.drawLine(lineX1, lineY1, lineX2, y);
          break;
        }
        case 9:
        {
          int shape = findShapeIndex(module);
          if (shape != -1)
          {
            int otherColor = this.shapeData[shape] & 0xFFFF | this.shapeData[shape + 1] << 16 & ~0xFFFF;
            short direction = this.shapeData[shape + 2];
            int endColor;
            if ((transform & 0x1) != 0 && direction < 2)
            {
              endColor = otherColor;
            }
            else
            {
              endColor = color;
              color = otherColor;
            }
            int startColor;
            if ((transform & 0x2) != 0 && direction > 1)
            {
              startColor = color;
            }
            else
            {
              startColor = endColor;
              endColor = color;
            }
            int mode;
            if (direction == 0)
              mode = 4;
            else if (direction == 1)
              mode = 8;
            else if (direction == 2)
              mode = 16;
            else
              mode = 32;
            if ((transform & 0x4) != 0)
            {
              if (mode == 4)
                mode = 16;
              else if (mode == 8)
                mode = 32;
              else if (mode == 16)
                mode = 8;
              else if (mode == 32)
                mode = 4;
            }
            if (startColor >>> 24 == 255 && endColor >>> 24 == 255)
            {
              GLLib.fillGradient(x, y, boxW, boxH, startColor, endColor, mode);
              break;
            }
            GLLib.fillGradientBlended(x, y, boxW, boxH, startColor, endColor, mode);
          }
          break;
        }
        default:
          break;
        }
      }
      else if (GameConfig2.useGlTextures && (this.spriteFlags & 0x20000000) != 0)
      {
        if ((transform & 0x4) == 0)
        {
          float swap = boxW;
          boxW = boxH;
          boxH = swap;
        }
        int srcX;
        if (GameConfig2.useModuleImageOffsets && (this.spriteFlags & 0x20) != 0)
          srcX = 0xFFFF & this.partOffsetX[module];
        else
          srcX = 0;
        int srcY;
        if (GameConfig2.useModuleImageOffsets && (this.spriteFlags & 0x20) != 0)
          srcY = 0xFFFF & this.partOffsetY[module];
        else
          srcY = 0;
        byte layer = this.cellSpecial == null ? (byte) 0 : this.cellSpecial[module];
        int palette = this.currentFrame;
        Frame image = this.frames[palette][layer];
        if (image != null)
        {
          boolean scaled;
          if (GameConfig2.supportScaling && (GLLib.renderFlags & 0x2000) != 0)
          {
            GLLib.setImageScale(GLLib.getScaleX(), GLLib.getScaleY(), GLLib.renderParams[13][5] != 0);
            scaled = true;
          }
          else
          {
            scaled = false;
          }
          boolean fogOn;
          boolean tintOn;
          if (GameConfig2.supportColorTint && (GLLib.renderFlags & 0x80000) != 0)
          {
            int tint = GLLib.renderParams[19][0];
            float alpha = (tint >>> 24) / 255.0F;
            float red = (tint >> 16 & 0xFF) / 255.0F;
            float green = (tint >> 8 & 0xFF) / 255.0F;
            float blue = (tint & 0xFF) / 255.0F;
            if (GLLib.renderParams[19][1] == 0)
            {
              GLLib.setTexEnvMode(4);
              GlContextHolder.getGL().glColor4f(red, green, blue, alpha);
              fogOn = false;
              tintOn = true;
            }
            else
            {
              GLLib.flushBatch();
              GL10 gl = GlContextHolder.getGL();
              gl.glEnable(2912);
              gl.glFogfv(2918, FloatBuffer.wrap(new float[] { red, green, blue, 1.0F }));
              gl.glFogf(2915, -alpha);
              gl.glFogf(2916, 1.0F - alpha);
              fogOn = true;
              tintOn = false;
            }
          }
          else
          {
            fogOn = false;
            tintOn = false;
          }
          if (GameConfig2.supportTransform && (GLLib.renderFlags & 0x8000) != 0 && measuring != 1)
            GLLib.drawImageQuad(image, srcX, srcY, (int) boxH, (int) boxW, transformTable[transform & 0x7], vertexCoords[0], vertexCoords[1],
                vertexCoords[2], vertexCoords[3], vertexCoords[4], vertexCoords[5], vertexCoords[6], vertexCoords[7]);
          else
            GLLib.drawImage(image, srcX, srcY, (int) boxH, (int) boxW, transformTable[transform & 0x7], x, y, 20);
          GLLib.setTexEnvMode(1);
          if (scaled)
            GLLib.setImageScale(100.0F, 100.0F, false);
          if (tintOn)
          {
            GLLib.flushBatch();
            GlContextHolder.getGL().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
          }
          if (fogOn)
          {
            GLLib.flushBatch();
            GlContextHolder.getGL().glDisable(2912);
          }
        }
      }
    }
  }

  private void drawText(Graphics g, String txt, int x, int y, int align, boolean save)
  {
    if (txt != null)
    {
      int lineY;
      if (GameConfig2.useGlyphMap)
      {
        if (GameConfig2.supportScaling && this.fontScale >= 0)
          lineY = y + (this.baseOffset * this.fontScale >> 8);
        else
          lineY = y + this.baseOffset;
      }
      else
      {
        lineY = y - offsetY(0);
      }
      boolean isString = txt != null;
      measureText(txt, null);
      if ((align & 0x2B) != 0)
      {
        if ((align & 0x8) != 0)
          x -= textMaxWidth;
        else if ((align & 0x1) != 0)
          x -= textMaxWidth >> 1;
        if ((align & 0x20) != 0)
          lineY -= totalTextHeight;
        else if ((align & 0x2) != 0)
          lineY -= totalTextHeight >> 1;
      }
      if (save)
        savedFrame = this.currentFrame;
      int index;
      if (textStartIndex >= 0)
        index = textStartIndex;
      else
        index = 0;
      int end;
      if (isString)
      {
        if (textEndIndex >= 0)
          end = textEndIndex;
        else
          end = txt.length();
      }
      else if (textEndIndex >= 0)
        end = textEndIndex;
      else
        end = ((Object[]) null).length;
      int limit = textLimit >= 0 && end > textLimit ? textLimit : end;
      int penX = x;
      for (; index < limit; index++)
      {
        char c;
        if (isString)
          c = txt.charAt(index);
        else
          c = ((char[]) null)[index];
        if (GameConfig2.useTextEscapes && c == '\\')
        {
          index++;
          char code;
          if (isString)
            code = txt.charAt(index);
          else
            code = ((char[]) null)[index];
          if (code == '_')
            this.underline = !this.underline;
          else if (code == '^')
            this.italic = !this.italic;
          else
            setCurrentFrame((code & 0xFF) - 48);
        }
        else if (!GameConfig2.useSeparatorChar || c != separatorChar)
        {
          int glyph;
          if (c > ' ')
          {
            if (GameConfig2.useGlyphMap)
              glyph = glyphFor(c);
            else
              glyph = ((byte[]) null)[c] & 0xFF;
          }
          else
          {
            if (c == ' ')
            {
              if (this.underline)
              {
                if (GameConfig2.useGlyphMap)
                {
                  int underscore = glyphFor(95);
                  drawItem(g, underscore, (spaceWidthScaled() - glyphWidth(underscore) >> 1) + penX, lineY, 0);
                }
                else
                {
                  int underscore = ((byte[]) null)[95] & 0xFF;
                  drawPart(g, 0, underscore, (float) ((spaceWidthScaled() - glyphWidth(underscore) >> 1) + penX), (float) lineY, 0);
                }
              }
              penX += spaceWidthScaled();
              continue;
            }
            if (c == '\n')
            {
              lineY = lineGapScaled() + scaledLineHeight() + lineY;
              penX = x;
              continue;
            }
            if (c == '\u0001')
            {
              index++;
              char code;
              if (isString)
                code = txt.charAt(index);
              else
                code = ((char[]) null)[index];
              if (code < this.frameCount)
                setCurrentFrame(code);
              if (code == '\u00ff')
                this.currentFrame = savedFrame;
              continue;
            }
            if (c != '\u0002')
              continue;
            index++;
            if (isString)
              glyph = txt.charAt(index);
            else
              glyph = ((char[]) null)[index];
          }
          if (GameConfig2.debugChecks)
          {
            if (GameConfig2.useGlyphMap)
            {
              if (glyph > itemCount())
                glyph = 0;
            }
            else if (glyph >= childCount(0))
              glyph = 0;
          }
          if (GameConfig2.useGlyphMap)
          {
            drawItem(g, glyph, penX, lineY, 0);
            if (this.underline)
            {
              int underscore = glyphFor(95);
              drawItem(g, underscore, (glyphWidth(glyph) - glyphWidth(underscore) >> 1) + penX, lineY, 0);
            }
            if (this.italic)
            {
              penX++;
              drawItem(g, glyph, penX, lineY, 0);
            }
            penX += glyphWidth(glyph) + scaledLetterSpacing();
          }
          else
          {
            if (this.underline)
            {
              int underscore = ((byte[]) null)[95] & 0xFF;
              drawPart(g, 0, underscore, (float) ((glyphWidth(glyph) - glyphWidth(underscore) >> 1) + penX), (float) lineY, 0);
            }
            drawPart(g, 0, glyph, (float) penX, (float) lineY, 0);
            penX += glyphWidth(glyph) + scaledLetterSpacing();
          }
        }
      }
      if (save)
        this.currentFrame = savedFrame;
    }
  }

  static int[] pickIntBuffer(int[] current)
  {
    int[] result;
    if (current != null && current == intBuffer)
    {
      if (current != null && current == altIntBuffer)
      {
        result = null;
      }
      else
      {
        if (altIntBuffer == null)
        {
          if (GameConfig2.defaultHandle > 0)
            altIntBuffer = new int[GameConfig2.defaultHandle];
          else
            altIntBuffer = new int[GameConfig2.memoryBudget];
        }
        result = altIntBuffer;
      }
    }
    else
    {
      if (intBuffer == null)
        intBuffer = new int[GameConfig2.memoryBudget];
      result = intBuffer;
    }
    return result;
  }

  static short[] getShortBuffer()
  {
    if (shortBuffer == null)
      shortBuffer = new short[GameConfig2.memoryBudget];
    return shortBuffer;
  }

  static void initCaches()
  {
    if (GameConfig2.useSpriteCache)
    {
      cacheKeys = new int[3][];
      cacheSprites = new Sprite[3][];
      cacheSizes = new int[3];
    }
  }

  static void resetSeparator()
  {
    if (GameConfig2.useSeparatorChar)
      separatorChar = '|';
  }

  private void updateMetrics()
  {
    this.baseOffset = -partOffsetYBase(0, 0);
    this.lineHeight = partOffsetYBase(0, 1) + this.baseOffset;
    if (GameConfig2.useGlyphMap)
      this.lineGap = partOffsetYBase(0, 2) - partOffsetYBase(0, 1);
    else
      this.lineGap = (GameConfig2.useShortModuleSizes ? this.shortHeights[0] & 0xFFFF : this.byteHeights[0] & 0xFF) >> 1;
    this.spaceWidth = GameConfig2.useGlyphMap ? itemOffsetX(glyphFor(32), 0)
        : GameConfig2.useShortModuleSizes ? this.shortWidths[0] & 0xFFFF : this.byteWidths[0] & 0xFF;
  }

  private int scaledLetterSpacing()
  {
    return GameConfig2.supportScaling && this.fontScale >= 0 ? this.letterSpacing * this.fontScale >> 8 : this.letterSpacing;
  }

  private static int lineAlignWidth(short lines[], int line)
  {
    return lines[line * 3 + 2];
  }

  private boolean decodeFrame(int layer, byte data[], int pos, int width, int height)
  {
    int out = 0;
    int size = width * height;
    if (GameConfig2.useIntPixels)
    {
      if (intBuffer == null)
        intBuffer = new int[GameConfig2.memoryBudget];
    }
    else if (byteBuffer == null)
      byteBuffer = new byte[GameConfig2.memoryBudget];
    int[] palette = null;
    if (GameConfig2.useIntPixels)
    {
      palette = (int[]) getLayerPixels(layer, this.currentFrame);
      if (palette == null)
        return false;
    }
    int color = 0;
    byte index = 0;
    if (GameConfig2.supportRleBitmask && this.formatCode == 25840)
    {
      while (out < size)
      {
        int value = data[pos++] & 0xFF;
        if (GameConfig2.useIntPixels)
          color = palette[this.bitMasks[layer] & value];
        else
          index = (byte) (this.bitMasks[layer] & value);
        // the run writes one pixel more than the stored count
        int run = value >> this.bitShifts[layer];
        while (run-- >= 0)
        {
          if (GameConfig2.useIntPixels)
            intBuffer[out] = color;
          else
            byteBuffer[out] = index;
          out++;
        }
      }
    }
    else if (GameConfig2.supportRle127 && this.formatCode == 10225)
    {
      while (out < size)
      {
        int value = data[pos++] & 0xFF;
        if (value > 127)
        {
          int entry = data[pos++] & 0xFF;
          if (GameConfig2.useIntPixels)
            color = palette[entry];
          else
            index = (byte) entry;
          int run = value - 128;
          while (run-- > 0)
          {
            if (GameConfig2.useIntPixels)
              intBuffer[out] = color;
            else
              byteBuffer[out] = index;
            out++;
          }
          continue;
        }
        if (GameConfig2.useIntPixels)
          intBuffer[out] = palette[value];
        else
          byteBuffer[out] = (byte) value;
        out++;
      }
    }
    else if (GameConfig2.supportRleSigned && this.formatCode == 22258)
    {
      int src = pos - 1;
      int last = size - 1;
      int dst = -1;
      while (dst < last)
      {
        src++;
        int count = data[src];
        if (count < 0)
        {
          count += 128;
          do
          {
            dst++;
            src++;
            if (GameConfig2.useIntPixels)
              intBuffer[dst] = palette[data[src] & 0xFF];
            else
              byteBuffer[dst] = data[src];
          }
          while (--count > 0);
          continue;
        }
        src++;
        if (GameConfig2.useIntPixels)
          color = palette[data[src] & 0xFF];
        else
          index = data[src];
        do
        {
          dst++;
          if (GameConfig2.useIntPixels)
            intBuffer[dst] = color;
          else
            byteBuffer[dst] = index;
        }
        while (--count > 0);
      }
    }
    else if (GameConfig2.supportIndexed4Bit && this.formatCode == 5632)
    {
      int bytes = ((size & 0x1) == 0 ? 0 : 2) + size >> 1;
      while (--bytes >= 0)
      {
        byte packed = data[pos++];
        if (GameConfig2.useIntPixels)
        {
          intBuffer[out++] = palette[packed >> 4 & 0xF];
          intBuffer[out++] = palette[packed & 0xF];
        }
        else
        {
          byteBuffer[out++] = (byte) (packed >> 4 & 0xF);
          byteBuffer[out++] = (byte) (packed & 0xF);
        }
      }
    }
    else if (GameConfig2.supportIndexed2Bit && this.formatCode == 1024)
    {
      int bytes = ((size & 0x3) == 0 ? 0 : 4) + size >> 2;
      while (--bytes >= 0)
      {
        byte packed = data[pos++];
        if (GameConfig2.useIntPixels)
        {
          intBuffer[out++] = palette[packed >> 6 & 0x3];
          intBuffer[out++] = palette[packed >> 4 & 0x3];
          intBuffer[out++] = palette[packed >> 2 & 0x3];
          intBuffer[out++] = palette[packed & 0x3];
        }
        else
        {
          byteBuffer[out++] = (byte) (packed >> 6 & 0x3);
          byteBuffer[out++] = (byte) (packed >> 4 & 0x3);
          byteBuffer[out++] = (byte) (packed >> 2 & 0x3);
          byteBuffer[out++] = (byte) (packed & 0x3);
        }
      }
    }
    else if (GameConfig2.supportIndexed1Bit && this.formatCode == 512)
    {
      int bytes = ((size & 0x7) == 0 ? 0 : 8) + size >> 3;
      while (--bytes >= 0)
      {
        byte packed = data[pos++];
        if (GameConfig2.useIntPixels)
        {
          intBuffer[out++] = palette[packed >> 7 & 0x1];
          intBuffer[out++] = palette[packed >> 6 & 0x1];
          intBuffer[out++] = palette[packed >> 5 & 0x1];
          intBuffer[out++] = palette[packed >> 4 & 0x1];
          intBuffer[out++] = palette[packed >> 3 & 0x1];
          intBuffer[out++] = palette[packed >> 2 & 0x1];
          intBuffer[out++] = palette[packed >> 1 & 0x1];
          intBuffer[out++] = palette[packed & 0x1];
        }
        else
        {
          byteBuffer[out++] = (byte) (packed >> 7 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 6 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 5 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 4 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 3 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 2 & 0x1);
          byteBuffer[out++] = (byte) (packed >> 1 & 0x1);
          byteBuffer[out++] = (byte) (packed & 0x1);
        }
      }
    }
    else
    {
      if (GameConfig2.supportIndexed8Bit && this.formatCode == 22018)
      {
        int remaining = size;
        while (--remaining >= 0)
        {
          if (GameConfig2.useIntPixels)
            intBuffer[out] = palette[data[pos] & 0xFF];
          else
            byteBuffer[out] = data[pos];
          out++;
          pos++;
        }
        return true;
      }
      if (GameConfig2.supportRleAlpha && this.formatCode == -23978)
      {
        int src = pos;
        while (out < size)
        {
          int value = data[src++] & 0xFF;
          if (value > 127)
          {
            int count = value - 128;
            while (count-- > 0)
            {
              if (GameConfig2.useIntPixels)
                intBuffer[out] = palette[data[src] & 0xFF];
              else
                byteBuffer[out] = data[src];
              out++;
              src++;
            }
          }
          else
          {
            if (GameConfig2.useIntPixels)
              color = palette[data[src] & 0xFF];
            else
              index = data[src];
            src++;
            int count = value;
            while (count-- > 0)
            {
              if (GameConfig2.useIntPixels)
                intBuffer[out] = color;
              else
                byteBuffer[out] = index;
              out++;
            }
          }
        }
        // alpha channel follows the color data; 254 introduces a run
        int pixel = 0;
        while (pixel < size)
        {
          int alpha = data[src++] & 0xFF;
          if (alpha == 254)
          {
            int run = data[src++] & 0xFF;
            int value = data[src++] & 0xFF;
            while (run-- > 0)
            {
              if (GameConfig2.useIntPixels)
              {
                intBuffer[pixel] = value << 24 | intBuffer[pixel] & 0xFFFFFF;
                pixel++;
              }
            }
            continue;
          }
          if (GameConfig2.useIntPixels)
          {
            intBuffer[pixel] = alpha << 24 | intBuffer[pixel] & 0xFFFFFF;
            pixel++;
          }
        }
      }
    }
    return true;
  }

  private static int lineAdvance(short lines[], int line)
  {
    return lines[line * 3 + 3];
  }

  private int partIndex(int frame, int part)
  {
    return this.childBase[frame] + part;
  }

  private int itemOffsetX(int frame, int part)
  {
    return offsetX(this.childBase[frame]);
  }

  private void ensureCellKinds(int count)
  {
    if (this.cellKinds == null)
    {
      this.cellKinds = new byte[count];
      for (int i = 0; i < count; i++)
        this.cellKinds[i] = 0;
    }
    if (this.cellColors == null)
      this.cellColors = new int[count];
  }

  private Object getLayerPixels(int layer, int palette)
  {
    int[] colors = null;
    int alphaIndex = 0;
    if (palette >= 0 && palette < this.frameCount)
    {
      if (GameConfig2.useGlTextures && (this.spriteFlags & 0x20000000) != 0
          && !(GameConfig2.useExtendedFlags && (this.spriteFlags2 & 0x100000) != 0))
      {
        if (this.paletteRaw != null)
        {
          int count = this.paletteSizes[0];
          colors = new int[count];
          int offset = palette * (count * 3 + 4 + (count + 4));
          for (int c = 0; c < count; c++)
          {
            colors[c] = (this.paletteRaw[offset] & 0xFF) << 16 | (this.paletteRaw[offset + 1] & 0xFF) << 8 | this.paletteRaw[offset + 2] & 0xFF;
            offset += 3;
          }
          int alphaOffset = offset + 4;
          while (alphaIndex < count)
          {
            colors[alphaIndex] = (this.paletteRaw[alphaOffset] & 0xFF) << 24 | colors[alphaIndex];
            alphaIndex++;
            alphaOffset++;
          }
        }
      }
      else if (this.paletteData != null && palette < this.paletteData[layer].length)
      {
        colors = this.paletteData[layer][palette];
      }
    }
    return colors;
  }

  private int childCount(int frame)
  {
    return !GameConfig2.useShortFrameCounts && (!GameConfig2.allowShortFrameCounts || (this.spriteFlags & 0x800) == 0)
        ? this.childCounts[frame] & 0xFF : (int) this.childCountsWide[frame];
  }

  static void initCache(int cache, int size)
  {
    if (GameConfig2.useSpriteCache)
    {
      cacheSizes[cache] = size;
      cacheKeys[cache] = new int[size];
      cacheSprites[cache] = new Sprite[size];
      for (int i = 0; i < cacheKeys[cache].length; i++)
        cacheKeys[cache][i] = -1;
    }
  }

  private int cellXOffset(int cell)
  {
    return GameConfig2.useShortCellOffsets && (this.spriteFlags & 0x40000) != 0 ? (int) this.cellXShort[cell] : (int) this.cellXByte[cell];
  }

  private int cellYOffset(int cell)
  {
    return GameConfig2.useShortCellOffsets && (this.spriteFlags & 0x40000) != 0 ? (int) this.cellYShort[cell] : (int) this.cellYByte[cell];
  }

  private int offsetX(int index)
  {
    return GameConfig2.useShortOffsets ? (int) this.offsetXShort[index] : (int) this.offsetXByte[index];
  }

  private int offsetY(int index)
  {
    return GameConfig2.useShortOffsets ? (int) this.offsetYShort[index] : (int) this.offsetYByte[index];
  }

  private int frameIndexOf(int index)
  {
    int flags = partFlagsOf(index);
    int ref;
    if (GameConfig2.useShortModuleRefs && (this.spriteFlags & 0x100000) != 0)
      ref = this.frameRefsWide[index];
    else
      ref = this.frameRefs[index] & 0xFF;
    return GameConfig2.useFrameIndexHighBits && (!GameConfig2.useShortModuleRefs || (this.spriteFlags & 0x100000) == 0)
        ? ref | (flags & 0xC0) << 2 : ref;
  }

  private int partFlagsOf(int index)
  {
    return this.partFlags[index] & 0xFF;
  }

  private final int glyphWidth(int glyph)
  {
    int result;
    if (GameConfig2.useGlyphMap)
    {
      result = GameConfig2.supportScaling && this.fontScale >= 0 ? itemOffsetX(glyph, 0) * this.fontScale >> 8 : itemOffsetX(glyph, 0);
    }
    else
    {
      int ref;
      if (GameConfig2.useShortModuleRefs && (this.spriteFlags & 0x100000) != 0)
        ref = this.frameRefsWide[glyph];
      else
        ref = this.frameRefs[glyph] & 0xFF;
      result = ref >= this.partCount ? 0
          : GameConfig2.supportScaling && this.fontScale >= 0
              ? ((GameConfig2.useShortModuleSizes ? this.shortWidths[ref] & 0xFFFF : this.byteWidths[ref] & 0xFF) - offsetX(glyph)) * this.fontScale >> 8
              : (GameConfig2.useShortModuleSizes ? this.shortWidths[ref] & 0xFFFF : this.byteWidths[ref] & 0xFF) - offsetX(glyph);
    }
    return result;
  }

  final void readPartData(int frame, int index, int[] out)
  {
    if (GameConfig2.useFrameRectLists && this.rangeStarts != null && out != null)
    {
      short start = this.rangeStarts[frame];
      int count = this.rangeStarts[frame + 1] - start;
      if (count > 0 && index < count)
      {
        int offset = start + index << 2;
        if (GameConfig2.useShortOffsets && (this.spriteFlags & 0x400) != 0)
        {
          if (this.extraShorts != null)
          {
            out[0] = this.extraShorts[offset];
            out[1] = this.extraShorts[offset + 1];
            out[2] = this.extraShorts[offset + 2] & 0xFFFF;
            out[3] = this.extraShorts[offset + 3] & 0xFFFF;
          }
        }
        else if (this.extraBytes != null)
        {
          out[0] = this.extraBytes[offset];
          out[1] = this.extraBytes[offset + 1];
          out[2] = this.extraBytes[offset + 2] & 0xFF;
          out[3] = this.extraBytes[offset + 3] & 0xFF;
        }
      }
      else
      {
        out[0] = 0;
        out[1] = 0;
        out[2] = 0;
        out[3] = 0;
      }
    }
  }

  final void drawItem(Graphics g, int item, float x, float y, int flipMode)
  {
    int parts = childCount(item);
    if (parts > 0)
    {
      for (int part = 0; part < parts; part++)
        drawPart(g, item, part, x, y, flipMode);
    }
  }

  final void drawCell(Graphics g, int seqIndex, int cellIndex, int x, int y, int flags)
  {
    int cell = this.seqStarts[seqIndex] + cellIndex;
    int frame = this.cellFrameIdx[cell] & 0xFF;
    if (GameConfig2.useCellFrameHighBits)
      frame |= (this.cellFlags[cell] & 0xC0) << 2;
    int offX = cellXOffset(cell);
    int offY = cellYOffset(cell);
    int cellFlag = this.cellFlags[cell] & 0xF;
    if (GameConfig2.supportScaling && (GLLib.renderFlags & 0x2000) != 0 && GLLib.renderParams[13][5] == 0)
    {
      int scaleX = GLLib.getScaleX();
      int scaleY = GLLib.getScaleY();
      offX = offX * scaleX / 100;
      offY = offY * scaleY / 100;
    }
    drawItem(g, frame, offX + x, offY + y, cellFlag);
  }

  final void drawTextAt(Graphics g, String text, int x, int y, int align)
  {
    drawText(g, text, x, y, align, true);
  }

  final void drawWrapped(Graphics g, String text, short[] lines, int x, int y, int maxLines, int align, boolean flag)
  {
    short lineCount = lines[0];
    if (maxLines == -1)
      maxLines = lineCount;
    if (maxLines > lineCount)
      maxLines = lineCount;
    int totalHeight = lineAdvance(lines, 0);
    for (int line = 1; line < maxLines; line++)
      totalHeight += lineAdvance(lines, line) + lineGapScaled();
    if ((align & 0x20) != 0)
      y -= totalHeight;
    else if ((align & 0x2) != 0)
      y -= totalHeight >> 1;
    savedFrame = this.currentFrame;
    int clipTop = GLLib.clipY;
    int clipBottom = GLLib.clipHeight + clipTop;
    int minY = clipTop - totalHeight;
    int maxY = clipBottom + totalHeight;
    int line = 0;
    for (int drawn = 0; line < lineCount && drawn <= maxLines - 1; drawn++, line++)
    {
      textStartIndex = line > 0 ? lineEnd(lines, line - 1) : 0;
      textEndIndex = lineEnd(lines, line);
      if (textStartIndex < text.length() && text.charAt(textStartIndex) == '\n')
        textStartIndex++;
      y += line == 0 ? lineAdvance(lines, line) - this.lineHeight : lineGapScaled() + lineAdvance(lines, line);
      if (y >= minY)
      {
        if (y > maxY)
          break;
        int lineX;
        if ((align & 0x2B) != 0)
        {
          if (GameConfig2.supportScaling && this.fontScale >= 0)
          {
            if ((align & 0x8) != 0)
              lineX = x - (lineAlignWidth(lines, line) * this.fontScale >> 8);
            else if ((align & 0x1) != 0)
              lineX = x - (lineAlignWidth(lines, line) * this.fontScale >> 9);
            else
              lineX = x;
          }
          else if ((align & 0x8) != 0)
            lineX = x - lineAlignWidth(lines, line);
          else if ((align & 0x1) != 0)
            lineX = x - (lineAlignWidth(lines, line) >> 1);
          else
            lineX = x;
        }
        else
        {
          lineX = x;
        }
        drawText(g, text, lineX, y, 0, false);
      }
    }
    textStartIndex = -1;
    textEndIndex = -1;
    textLimit = -1;
    this.currentFrame = savedFrame;
  }

  final void measureText(String text, char[] chars)
  {
    if (text != null)
    {
      textMaxWidth = 0;
      totalTextHeight = scaledLineHeight();
      boolean isString = text != null;
      int index;
      if (textStartIndex >= 0)
        index = textStartIndex;
      else
        index = 0;
      int end = isString ? textEndIndex >= 0 ? textEndIndex : text.length() : textEndIndex >= 0 ? textEndIndex : ((Object[]) null).length;
      boolean bold = this.italic;
      int width = 0;
      for (; index < end; index++)
      {
        char c;
        if (isString)
          c = text.charAt(index);
        else
          c = ((char[]) null)[index];
        if (GameConfig2.useTextEscapes && c == '\\')
        {
          index++;
          if ((isString ? text.charAt(index) : ((char[]) null)[index]) == '^')
            bold = !bold;
        }
        else
        {
          int glyph;
          if (c > ' ')
          {
            if (GameConfig2.useGlyphMap)
              glyph = glyphFor(c);
            else
              glyph = ((byte[]) null)[c] & 0xFF;
          }
          else
          {
            if (c == ' ' || GameConfig2.useSeparatorChar && c == separatorChar)
            {
              if (!GameConfig2.useSeparatorChar || c == ' ')
                width = spaceWidthScaled() + width;
              continue;
            }
            if (c == ' ')
            {
              width += spaceWidthScaled();
              continue;
            }
            if (c == '\n')
            {
              if (width > textMaxWidth)
                textMaxWidth = width;
              totalTextHeight += lineGapScaled() + scaledLineHeight();
              width = 0;
              continue;
            }
            if (c == '\u0001')
            {
              index++;
              continue;
            }
            if (c != '\u0002')
              continue;
            index++;
            if (isString)
              glyph = text.charAt(index);
            else
              glyph = ((char[]) null)[index];
          }
          if (GameConfig2.useGlyphMap)
          {
            if (GameConfig2.debugChecks && glyph > itemCount())
              glyph = 0;
            width += glyphWidth(glyph) + scaledLetterSpacing();
          }
          else
          {
            if (GameConfig2.debugChecks && glyph >= childCount(0))
              glyph = 0;
            width += glyphWidth(glyph) + scaledLetterSpacing();
          }
          if (bold)
            width++;
        }
      }
      if (width > textMaxWidth)
        textMaxWidth = width;
      if (GameConfig2.useGlyphMap)
      {
        if (textMaxWidth > 0)
          textMaxWidth -= scaledLetterSpacing();
      }
      else if (textMaxWidth > 0)
        textMaxWidth -= scaledLetterSpacing();
    }
  }

  final void measureBounds(int[] bounds, int frame, int x, int y)
  {
    boundsMinX = Integer.MAX_VALUE;
    boundsMinY = Integer.MAX_VALUE;
    boundsMaxX = Integer.MIN_VALUE;
    boundsMaxY = Integer.MIN_VALUE;
    measuring = 1;
    drawItem((Graphics) null, frame, (float) x, (float) y, 0);
    measuring = 0;
    bounds[0] = boundsMinX;
    bounds[1] = boundsMinY;
    bounds[2] = boundsMaxX;
    bounds[3] = boundsMaxY;
  }

  final void measureCell(int[] bounds, int seqIndex, int cellIndex, int x, int y)
  {
    boundsMinX = Integer.MAX_VALUE;
    boundsMinY = Integer.MAX_VALUE;
    boundsMaxX = Integer.MIN_VALUE;
    boundsMaxY = Integer.MIN_VALUE;
    measuring = 1;
    drawCell(null, seqIndex, cellIndex, 0, 0, 0);
    measuring = 0;
    bounds[0] = boundsMinX;
    bounds[1] = boundsMinY;
    bounds[2] = boundsMaxX;
    bounds[3] = boundsMaxY;
  }

  final void buildGlyphMap(short[] map)
  {
    if (GameConfig2.useGlyphMap)
    {
      this.glyphMapSize = map[0];
      this.glyphMap = new short[this.glyphMapSize][];
      int i = 1;
      for (int j = 0; j < this.glyphMapSize; j++)
      {
        this.glyphMap[j] = new short[2];
        this.glyphMap[j][0] = map[i++];
        this.glyphMap[j][1] = map[i++];
      }
      while (i < map.length)
      {
        short bucket = map[i++];
        short extra = map[i++];
        short[] entries = new short[(extra << 1) + 2];
        entries[0] = this.glyphMap[bucket][0];
        entries[1] = this.glyphMap[bucket][1];
        for (int m = 0; m < extra; m++)
        {
          entries[(m << 1) + 2] = map[i++];
          entries[(m << 1) + 3] = map[i++];
        }
        this.glyphMap[bucket] = entries;
      }
      updateMetrics();
    }
  }

  final short[] wrapText(String text, int maxWidth, boolean flag)
  {
    if (wrapBuffer == null)
      wrapBuffer = new short[GameConfig2.textureLimit];
    int length = text.length();
    short lineWidth = 0;
    short out = 1;
    int lineHeightMax = this.lineHeight;
    int breakIndex = 0;
    boolean lineBold = this.italic;
    boolean afterSpace = false;
    short wordWidth = 0;
    boolean bold = this.italic;
    for (int i = 0; i < length; i++)
    {
      char c = text.charAt(i);
      int glyphW = glyphWidth(glyphFor(c));
      glyphFor(c);
      int height = scaledLineHeight();
      if (lineHeightMax >= height)
        height = lineHeightMax;
      if (c != ' ' && (!GameConfig2.useSeparatorChar || c != separatorChar))
      {
        if (GameConfig2.useTextEscapes && c == '\\')
        {
          i++;
          bold = text.charAt(i) == '^' ? !bold : bold;
          lineHeightMax = height;
        }
        else if (c == '\n')
        {
          wrapBuffer[out++] = (short) i;
          wrapBuffer[out++] = lineWidth;
          wrapBuffer[out++] = (short) height;
          lineWidth = 0;
          wordWidth = 0;
          lineHeightMax = this.lineHeight;
          breakIndex = (short) i;
        }
        else
        {
          if (c < ' ')
          {
            if (c == '\u0001')
            {
              i++;
              lineHeightMax = height;
              continue;
            }
            if (c != '\u0002')
            {
              lineHeightMax = height;
              continue;
            }
            i++;
          }
          int advance = scaledLetterSpacing() + glyphW;
          if (bold)
            advance++;
          wordWidth = (short) ((short) advance + wordWidth);
          lineWidth = (short) ((short) advance + lineWidth);
          if (lineWidth > maxWidth)
          {
            // without a preceding space the word itself is split
            boolean noBreak = !afterSpace;
            if (noBreak)
            {
              lineWidth -= (short) advance;
              i--;
              i = (short) i;
            }
            else
            {
              i = breakIndex;
            }
            for (int j = i; j >= 0
                && (text.charAt(j) == ' ' || text.charAt(j) == '\n' || GameConfig2.useSeparatorChar && text.charAt(j) == separatorChar); j--)
            {
              if (!GameConfig2.useSeparatorChar || text.charAt(j) == ' ')
                lineWidth -= (short) spaceWidthScaled();
            }
            if (noBreak)
              wordWidth = 0;
            else
              bold = lineBold;
            if (text.charAt(i) != '\n')
            {
              wrapBuffer[out++] = (short) (i + 1);
              wrapBuffer[out++] = (short) (lineWidth - wordWidth);
              wrapBuffer[out++] = (short) height;
            }
            lineHeightMax = this.lineHeight;
            lineWidth = 0;
            lineBold = bold;
            breakIndex = i;
            afterSpace = false;
          }
          else
          {
            lineHeightMax = height;
          }
        }
      }
      else
      {
        if (!GameConfig2.useSeparatorChar || c == ' ')
          lineWidth = (short) ((short) spaceWidthScaled() + lineWidth);
        short spacePos = (short) i;
        afterSpace = true;
        wordWidth = 0;
        if (lineWidth > maxWidth)
        {
          for (int j = spacePos; j >= 0 && (text.charAt(j) == ' ' || GameConfig2.useSeparatorChar && text.charAt(j) == separatorChar); j--)
          {
            if (!GameConfig2.useSeparatorChar || text.charAt(j) == ' ')
              lineWidth -= (short) spaceWidthScaled();
          }
          for (; spacePos < length && (text.charAt(spacePos) == ' ' || GameConfig2.useSeparatorChar && text.charAt(spacePos) == separatorChar); spacePos++)
          {
          }
          short lastSpace = (short) (spacePos - 1);
          wrapBuffer[out++] = (short) (lastSpace + 1);
          wrapBuffer[out++] = (short) lineWidth;
          wrapBuffer[out++] = (short) height;
          lineHeightMax = this.lineHeight;
          lineWidth = 0;
          lineBold = bold;
          i = lastSpace;
          afterSpace = false;
          breakIndex = lastSpace;
        }
        else
        {
          breakIndex = spacePos;
          lineBold = bold;
          lineHeightMax = height;
        }
      }
    }
    wrapBuffer[out++] = (short) length;
    wrapBuffer[out++] = lineWidth;
    wrapBuffer[out] = (short) lineHeightMax;
    wrapBuffer[0] = (short) ((short) (out + 1) / 3);
    return wrapBuffer;
  }

  final int getCurrentFrame()
  {
    return this.currentFrame;
  }

  final void release()
  {
    int i = 0;
    if (this.frames != null)
    {
      for (int k = 0; k < this.frames.length; k++)
      {
        if (this.frames[k] != null)
        {
          for (int j = 0; j < this.frames[k].length; j++)
          {
            if (this.frames[k][j] != null)
            {
              this.frames[k][j].free();
              this.frames[k][j] = null;
            }
          }
        }
      }
    }
    if (GameConfig2.useModuleImageOffsets)
    {
      this.partOffsetY = null;
      this.partOffsetX = null;
    }
    if (GameConfig2.useShortModuleSizes)
    {
      this.shortWidths = null;
      this.shortHeights = null;
    }
    else
    {
      this.byteWidths = null;
      this.byteHeights = null;
    }
    if (GameConfig2.useShortModuleRefs)
      this.frameRefsWide = null;
    this.frameRefs = null;
    if (GameConfig2.useShortFrameCounts)
    {
      this.childCountsWide = null;
    }
    else
    {
      if (GameConfig2.allowShortFrameCounts)
        this.childCountsWide = null;
      this.childCounts = null;
    }
    this.cellFrameIdx = null;
    this.seqCounts = null;
    this.childBase = null;
    this.rectBytes = null;
    this.rectShorts = null;
    this.extraBytes = null;
    this.extraShorts = null;
    this.rangeStarts = null;
    this.seqStarts = null;
    if (this.remapTables != null)
    {
      for (int k = 0; k < this.remapTables.length; k++)
        this.remapTables[k] = null;
      this.remapTables = null;
    }
    if (this.remapByte != null)
    {
      for (int k = 0; k < this.remapByte.length; k++)
        this.remapByte[k] = null;
      this.remapByte = null;
    }
    if (this.remapShort != null)
    {
      for (int k = 0; k < this.remapShort.length; k++)
        this.remapShort[k] = null;
      this.remapShort = null;
    }
    if (GameConfig2.useIntPixels && this.paletteData != null)
    {
      for (int k = 0; k < this.paletteData.length; k++)
        this.paletteData[k] = null;
      this.paletteData = null;
    }
    if (GameConfig2.usePixelCache && (this.runtimeFlags & 0x1) != 0)
    {
      if (this.cachedFrames != null)
      {
        for (int k = 0; k < this.cachedFrames.length; k++)
        {
          if (this.cachedFrames[k] != null)
          {
            for (int j = 0; j < this.cachedFrames[k].length; j++)
              this.cachedFrames[k][j] = null;
            this.cachedFrames[k] = null;
          }
        }
        this.cachedFrames = null;
      }
    }
    else if (this.frames != null)
    {
      for (; i < this.frames.length; i++)
        this.frames[i] = null;
      this.frames = null;
    }
  }

  final void releaseLayers()
  {
    if (GameConfig2.useGlTextures && (this.spriteFlags & 0x20000000) != 0)
      this.paletteRaw = null;
    this.paletteRaw = null;
    this.paletteData = null;
    this.rawData = null;
    this.rawOffsets = null;
  }

  final int itemCount()
  {
    int count = 0;
    if (!GameConfig2.useShortFrameCounts && (!GameConfig2.allowShortFrameCounts || (this.spriteFlags & 0x800) == 0))
    {
      if (this.childCounts != null)
        count = this.childCounts.length;
    }
    else if (this.childCountsWide != null)
      count = this.childCountsWide.length;
    return count;
  }

  final void allocCache()
  {
    int i = 0;
    if (GameConfig2.useSpriteCache)
    {
      if (GameConfig2.usePixelCache && (this.runtimeFlags & 0x1) != 0)
      {
        if (this.cachedFrames == null)
        {
          this.cachedFrames = new int[this.frameCount][][];
          for (; i < this.frameCount; i++)
            this.cachedFrames[i] = new int[this.partCount][];
        }
      }
      else if (this.frames == null)
      {
        this.frames = new Frame[this.frameCount][];
        for (; i < this.frameCount; i++)
          this.frames[i] = new Frame[this.partCount];
      }
    }
  }

  final int lineGapScaled()
  {
    return GameConfig2.supportScaling && this.fontScale >= 0 ? this.lineGap * this.fontScale >> 8 : this.lineGap;
  }

  final int firstFrameHeight()
  {
    return GameConfig2.supportScaling && this.fontScale >= 0
        ? GameConfig2.useGlyphMap ? this.lineHeight * this.fontScale >> 8
            : GameConfig2.useShortModuleSizes ? (this.shortHeights[0] & 0xFF) * this.fontScale >> 8
            : (this.byteHeights[0] & 0xFF) * this.fontScale >> 8
        : GameConfig2.useGlyphMap ? this.lineHeight
            : GameConfig2.useShortModuleSizes ? this.shortHeights[0] & 0xFF : this.byteHeights[0] & 0xFF;
  }

  final int spaceWidthScaled()
  {
    return GameConfig2.supportScaling && this.fontScale >= 0 ? this.spaceWidth * this.fontScale >> 8 : this.spaceWidth;
  }

  final int scaledLineHeight()
  {
    return GameConfig2.supportScaling && this.fontScale >= 0 ? this.lineHeight * this.fontScale >> 8 : this.lineHeight;
  }

  final void load(byte[] data)
  {
    if (data != null)
    {
      try
      {
        int pos = 6;
        this.spriteFlags = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8) + ((data[4] & 0xFF) << 16) + ((data[5] & 0xFF) << 24);
        if (GameConfig2.useExtendedFlags && (this.spriteFlags & 0x400000) != 0)
        {
          this.spriteFlags2 = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8) + ((data[8] & 0xFF) << 16) + ((data[9] & 0xFF) << 24);
          pos = 10;
        }
        this.partCount = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
        if (this.partCount > 0)
        {
          if (GameConfig2.useModuleImageOffsets && (this.spriteFlags & 0x20) != 0)
          {
            this.partOffsetX = new short[this.partCount];
            this.partOffsetY = new short[this.partCount];
          }
          if (GameConfig2.useShortModuleSizes)
          {
            this.shortWidths = new short[this.partCount];
            this.shortHeights = new short[this.partCount];
          }
          else
          {
            this.byteWidths = new byte[this.partCount];
            this.byteHeights = new byte[this.partCount];
          }
          if (GameConfig2.useShapeModules && (this.spriteFlags & 0x4) != 0)
            this.cellSpecial = new byte[this.partCount];
          boolean hasColor = false;
          boolean hasOffset = false;
          boolean hasSize = false;
          short[][] shapes = null;
          int shapeDataSize = 0;
          int shapeCount = 0;
          for (int part = 0; part < this.partCount; part++)
          {
            boolean hasArc = false;
            boolean hasTriangle = false;
            boolean hasGradient = false;
            if (GameConfig2.useShapeModules)
            {
              int kind = data[pos] & 0xFF;
              if (kind == 0)
              {
                pos++;
                if ((this.spriteFlags & 0x4) != 0)
                {
                  this.cellSpecial[part] = data[pos];
                  pos++;
                }
                hasOffset = true;
                hasColor = false;
                hasSize = true;
              }
              else if (kind == 255)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 1;
                hasOffset = false;
                hasColor = true;
                pos++;
                hasSize = true;
              }
              else if (kind == 254)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 2;
                hasOffset = false;
                hasColor = true;
                pos++;
                hasSize = true;
              }
              else if (kind == 253)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 5;
                hasOffset = false;
                hasColor = false;
                pos++;
                hasSize = true;
              }
              else if (kind == 252)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 3;
                hasOffset = false;
                hasColor = true;
                hasArc = true;
                pos++;
                hasSize = true;
              }
              else if (kind == 251)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 4;
                hasOffset = false;
                hasColor = true;
                hasArc = true;
                pos++;
                hasSize = true;
              }
              else if (kind == 250)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 6;
                hasOffset = false;
                hasColor = true;
                hasTriangle = true;
                pos++;
                hasSize = false;
              }
              else if (kind == 249)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 7;
                hasOffset = false;
                hasColor = true;
                hasTriangle = true;
                pos++;
                hasSize = false;
              }
              else if (kind == 248)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 8;
                hasOffset = false;
                hasColor = true;
                pos++;
                hasSize = true;
              }
              else if (kind == 247)
              {
                ensureCellKinds(this.partCount);
                this.cellKinds[part] = 9;
                hasOffset = false;
                hasColor = true;
                hasGradient = true;
                pos++;
                hasSize = true;
              }
            }
            else if ((data[pos] & 0xFF) == 0)
            {
              hasOffset = true;
              hasColor = false;
              pos++;
              hasSize = true;
            }
            if (GameConfig2.useShapeModules)
            {
              if (hasColor)
              {
                this.cellColors[part] = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
              }
              if (hasGradient)
              {
                if (shapes == null)
                  shapes = new short[this.partCount][];
                short[] shape = new short[3];
                int value = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                shape[0] = (short) value;
                shape[1] = (short) (value >> 16);
                shape[2] = (short) data[pos++];
                shapes[part] = shape;
                shapeCount++;
                shapeDataSize += 3;
              }
            }
            if (hasOffset && GameConfig2.useModuleImageOffsets && (this.spriteFlags & 0x20) != 0)
            {
              this.partOffsetX[part] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              this.partOffsetY[part] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            }
            if (hasSize)
            {
              if (GameConfig2.useShortModuleSizes)
              {
                if ((this.spriteFlags & 0x10) == 0)
                {
                  this.shortWidths[part] = (short) (data[pos++] & 0xFF);
                  this.shortHeights[part] = (short) (data[pos++] & 0xFF);
                }
                else
                {
                  this.shortWidths[part] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                  this.shortHeights[part] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                }
              }
              else
              {
                this.byteWidths[part] = data[pos++];
                this.byteHeights[part] = data[pos++];
              }
            }
            if (GameConfig2.useShapeModules)
            {
              if (hasArc)
              {
                if (shapes == null)
                  shapes = new short[this.partCount][];
                short[] shape = new short[2];
                shape[0] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shape[1] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shapes[part] = shape;
                shapeCount++;
                shapeDataSize += 2;
              }
              if (hasTriangle)
              {
                if (shapes == null)
                  shapes = new short[this.partCount][];
                short[] shape = new short[4];
                shape[0] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shape[1] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shape[2] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shape[3] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                shapes[part] = shape;
                shapeCount++;
                shapeDataSize += 4;
              }
            }
          }
          if (GameConfig2.useShapeModules && shapeCount > 0)
          {
            this.shapeData = new short[shapeDataSize];
            this.shapeIndex = new short[shapeCount << 1];
            int entry = 0;
            int dataPos = 0;
            for (short part = 0; part < this.partCount; part++)
            {
              int size;
              if (this.cellKinds[part] != 3 && this.cellKinds[part] != 4)
              {
                if (this.cellKinds[part] != 6 && this.cellKinds[part] != 7)
                {
                  if (this.cellKinds[part] == 9)
                    size = 3;
                  else
                    size = -1;
                }
                else
                {
                  size = 4;
                }
              }
              else
              {
                size = 2;
              }
              if (size > 0)
              {
                this.shapeIndex[entry << 1] = part;
                this.shapeIndex[(entry << 1) + 1] = (short) dataPos;
                for (int k = 0; k < size; k++)
                {
                  this.shapeData[dataPos] = shapes[part][k];
                  dataPos++;
                  dataPos = (short) dataPos;
                }
                shapes[part] = null;
                entry++;
              }
            }
          }
        }
        short partEntries = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
        if (partEntries > 0)
        {
          if (GameConfig2.useShortModuleRefs && (this.spriteFlags & 0x100000) != 0)
            this.frameRefsWide = new short[partEntries];
          else
            this.frameRefs = new byte[partEntries];
          if (GameConfig2.useShortOffsets)
          {
            this.offsetXShort = new short[partEntries];
            this.offsetYShort = new short[partEntries];
          }
          else
          {
            this.offsetXByte = new byte[partEntries];
            this.offsetYByte = new byte[partEntries];
          }
          this.partFlags = new byte[partEntries];
          if (GameConfig2.usePartPalettes && (this.spriteFlags & 0x4000) != 0)
            this.partPalette = new byte[partEntries];
          for (int m = 0; m < partEntries; m++)
          {
            if (GameConfig2.useShortModuleRefs && (this.spriteFlags & 0x100000) != 0)
              this.frameRefsWide[m] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            else
              this.frameRefs[m] = data[pos++];
            if (GameConfig2.useShortOffsets)
            {
              if ((this.spriteFlags & 0x400) != 0)
              {
                this.offsetXShort[m] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                this.offsetYShort[m] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              }
              else
              {
                this.offsetXShort[m] = (short) data[pos++];
                this.offsetYShort[m] = (short) data[pos++];
              }
            }
            else
            {
              this.offsetXByte[m] = data[pos++];
              this.offsetYByte[m] = data[pos++];
            }
            if (GameConfig2.usePartPalettes && (this.spriteFlags & 0x4000) != 0)
              this.partPalette[m] = data[pos++];
            this.partFlags[m] = data[pos++];
          }
        }
        if (GameConfig2.useFrameRectLists && (this.spriteFlags & 0x8000) != 0)
        {
          short rectCount = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          if ((this.spriteFlags & 0x400) == 0)
          {
            this.extraBytes = new byte[rectCount << 2];
            System.arraycopy(data, pos, this.extraBytes, 0, rectCount << 2);
            pos = (rectCount << 2) + pos;
          }
          else
          {
            this.extraShorts = new short[rectCount << 2];
            short[] rects = this.extraShorts;
            int total = rectCount << 2;
            for (int k = 0; k < total; k++)
              rects[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          }
        }
        short frameTotal = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
        if (frameTotal > 0)
        {
          if (!GameConfig2.useShortFrameCounts && (!GameConfig2.allowShortFrameCounts || (this.spriteFlags & 0x800) == 0))
            this.childCounts = new byte[frameTotal];
          else
            this.childCountsWide = new short[frameTotal];
          this.childBase = new short[frameTotal];
          if (GameConfig2.useFrameRectLists && (this.spriteFlags & 0x8000) != 0)
            this.rangeStarts = new short[frameTotal + 1];
          short rangeTotal = 0;
          for (int k = 0; k < frameTotal; k++)
          {
            if (!GameConfig2.useShortFrameCounts && !GameConfig2.allowShortFrameCounts || (this.spriteFlags & 0x800) == 0)
            {
              if (GameConfig2.useShortFrameCounts)
                this.childCountsWide[k] = (short) (data[pos++] & 0xFF);
              else
                this.childCounts[k] = data[pos++];
            }
            else
            {
              this.childCountsWide[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            }
            this.childBase[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (GameConfig2.useFrameRectLists && (this.spriteFlags & 0x8000) != 0 && (this.spriteFlags & 0x8000) != 0)
            {
              this.rangeStarts[k] = rangeTotal;
              rangeTotal += data[pos++];
            }
          }
          if (GameConfig2.useFrameRectLists && (this.spriteFlags & 0x8000) != 0)
            this.rangeStarts[this.rangeStarts.length - 1] = rangeTotal;
          if ((this.spriteFlags & 0x1000) == 0)
          {
            if (GameConfig2.cacheFrameBounds)
            {
              int total = frameTotal << 2;
              if ((this.spriteFlags & 0x400) == 0)
              {
                this.rectBytes = new byte[total];
                for (int k = 0; k < total; k++)
                  this.rectBytes[k] = data[pos++];
              }
              else
              {
                this.rectShorts = new short[total];
                for (int k = 0; k < total; k++)
                  this.rectShorts[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              }
            }
            else if ((this.spriteFlags & 0x400) == 0)
            {
              pos = (frameTotal << 2) + pos;
            }
            else
            {
              pos = (frameTotal << 3) + pos;
            }
          }
        }
        short cellTotal = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
        if (cellTotal > 0)
        {
          this.cellFrameIdx = new byte[cellTotal];
          this.cellExtras = new byte[cellTotal];
          if (GameConfig2.useShortCellOffsets && (this.spriteFlags & 0x40000) != 0)
          {
            this.cellXShort = new short[cellTotal];
            this.cellYShort = new short[cellTotal];
          }
          else
          {
            this.cellXByte = new byte[cellTotal];
            this.cellYByte = new byte[cellTotal];
          }
          this.cellFlags = new byte[cellTotal];
          for (int k = 0; k < cellTotal; k++)
          {
            this.cellFrameIdx[k] = data[pos++];
            this.cellExtras[k] = data[pos++];
            if (GameConfig2.useShortCellOffsets && (this.spriteFlags & 0x40000) != 0)
            {
              this.cellXShort[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              this.cellYShort[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            }
            else
            {
              this.cellXByte[k] = data[pos++];
              this.cellYByte[k] = data[pos++];
            }
            this.cellFlags[k] = data[pos++];
          }
        }
        short seqTotal = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
        if (seqTotal > 0)
        {
          this.seqCounts = new byte[seqTotal];
          this.seqStarts = new short[seqTotal];
          for (int k = 0; k < seqTotal; k++)
          {
            this.seqCounts[k] = data[pos++];
            this.seqStarts[k] = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
          }
        }
        if (this.partCount > 0)
        {
          if (GameConfig2.loadModuleImages && (this.spriteFlags & 0x1000000) != 0 && (this.spriteFlags & 0x1000000) != 0 && pos < data.length)
          {
            short paletteFormat = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            byte layers;
            if ((this.spriteFlags & 0x40000000) != 0)
              layers = data[pos++];
            else
              layers = 1;
            if (this.paletteSizes == null)
              this.paletteSizes = new int[layers];
            for (int layer = 0; layer < layers; layer++)
            {
              this.frameCount = data[pos++] & 0xFF;
              int colors = data[pos++] & 0xFF;
              if ((GameConfig2.supportIndexed8Bit || GameConfig2.supportRleSigned || GameConfig2.supportRleAlpha) && colors == 0)
                colors = 256;
              this.paletteSizes[layer] = colors;
              allocPixelLayers(layers);
              pos = decodePixels(pos, data, paletteFormat, colors, layer);
            }
            this.formatCode = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            if (GameConfig2.supportRleAlpha && this.formatCode == -23978)
            {
              this.hasAlpha = true;
              this.hasTransparent = true;
            }
            if (GameConfig2.supportRleBitmask && (this.formatCode == 25840 || this.formatCode == -22976))
            {
              if (this.bitMasks == null)
              {
                this.bitMasks = new int[layers];
                this.bitShifts = new int[layers];
              }
              for (int layer = 0; layer < layers; layer++)
              {
                int value = this.paletteSizes[layer] - 1;
                this.bitMasks[layer] = 1;
                this.bitShifts[layer] = 0;
                while (value != 0)
                {
                  value >>= 1;
                  this.bitMasks[layer] <<= 1;
                  this.bitShifts[layer]++;
                }
                this.bitMasks[layer]--;
              }
            }
            if (this.partCount > 0)
            {
              this.rawOffsets = new int[this.partCount];
              int total = 0;
              int scan = pos;
              for (int part = 0; part < this.partCount; part++)
              {
                int size;
                if ((this.spriteFlags & 0x80) != 0)
                  size = (data[scan++] & 0xFF) + ((data[scan++] & 0xFF) << 8) + ((data[scan++] & 0xFF) << 16) + ((data[scan++] & 0xFF) << 24);
                else
                  size = (short) ((data[scan++] & 0xFF) + ((data[scan++] & 0xFF) << 8));
                this.rawOffsets[part] = total;
                total += size;
                scan += size;
              }
              this.rawData = new byte[total];
              for (int part = 0; part < this.partCount; part++)
              {
                int size;
                if ((this.spriteFlags & 0x80) != 0)
                  size = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
                else
                  size = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
                System.arraycopy(data, pos, this.rawData, this.rawOffsets != null ? this.rawOffsets[part] : -1, size);
                pos += size;
              }
            }
          }
          if (GameConfig2.useGlTextures && (this.spriteFlags & 0x20000000) != 0 && (this.spriteFlags & 0x20000000) != 0)
          {
            if ((this.spriteFlags & 0x40000000) != 0)
            {
              this.layerCount = data[pos++];
              this.frameBlocks = new byte[this.layerCount][];
            }
            else
            {
              this.layerCount = 1;
            }
            this.paletteSizes = new int[this.layerCount];
            this.rawFrames = new byte[this.layerCount][];
            for (int layer = 0; layer < this.layerCount; layer++)
            {
              if ((this.spriteFlags & 0x40000000) != 0)
                pos += 4;
              int size;
              if ((this.spriteFlags & 0x80) != 0)
                size = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
              else
                size = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              if ((this.spriteFlags & 0x40000000) != 0)
              {
                this.rawFrames[layer] = new byte[size];
                System.arraycopy(data, pos, this.rawFrames[layer], 0, size);
              }
              else
              {
                this.rawData = new byte[size];
                System.arraycopy(data, pos, this.rawData, 0, size);
              }
              pos += size;
              this.frameCount = data[pos++] & 0xFF;
              int colors;
              if ((this.spriteFlags & 0x40000000) != 0)
              {
                colors = data[pos++] & 0xFF;
                if (colors == 0)
                  colors = 256;
                int rgbSize = colors * 3 + 4;
                int alphaSize = colors + 4;
                int blockSize = rgbSize + alphaSize;
                this.frameBlocks[layer] = new byte[this.frameCount * blockSize];
                System.arraycopy(this.rawFrames[layer], 41, this.frameBlocks[layer], 0, rgbSize);
                System.arraycopy(this.rawFrames[layer], rgbSize + 41 + 8, this.frameBlocks[layer], rgbSize, alphaSize);
                System.arraycopy(data, pos, this.frameBlocks[layer], blockSize, (this.frameCount - 1) * blockSize);
                pos = (this.frameCount - 1) * blockSize + pos;
              }
              else
              {
                colors = data[pos++] & 0xFF;
                if (colors == 0)
                  colors = 256;
                int rgbSize = colors * 3 + 4;
                int alphaSize = colors + 4;
                int blockSize = rgbSize + alphaSize;
                this.paletteRaw = new byte[this.frameCount * blockSize];
                System.arraycopy(this.rawData, 41, this.paletteRaw, 0, rgbSize);
                System.arraycopy(this.rawData, rgbSize + 41 + 8, this.paletteRaw, rgbSize, alphaSize);
                System.arraycopy(data, pos, this.paletteRaw, blockSize, (this.frameCount - 1) * blockSize);
                pos = (this.frameCount - 1) * blockSize + pos;
                int scan = rgbSize;
                for (int pal = 0; pal < this.frameCount; pal++)
                {
                  for (int c = 0; c < colors; c++)
                  {
                    int alpha = this.paletteRaw[scan] & 0xFF;
                    if (alpha != 255)
                    {
                      this.hasAlpha = true;
                      if (alpha != 0)
                      {
                        this.hasTransparent = true;
                        break;
                      }
                    }
                    scan++;
                  }
                  scan += rgbSize + 4;
                }
              }
              this.paletteSizes[layer] = colors;
            }
          }
          if (GameConfig2.useExtendedFlags && (this.spriteFlags & 0x400000) != 0 && (this.spriteFlags2 & 0x100000) != 0)
          {
            short paletteFormat = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            this.formatCode = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
            this.layerCount = data[pos++];
            if (this.paletteSizes == null)
              this.paletteSizes = new int[this.layerCount];
            this.rawFrames = new byte[this.layerCount][];
            for (int layer = 0; layer < this.layerCount; layer++)
            {
              this.frameCount = data[pos++] & 0xFF;
              int colors = data[pos++] & 0xFF;
              if ((GameConfig2.supportIndexed8Bit || GameConfig2.supportRleSigned || GameConfig2.supportRleAlpha) && colors == 0)
                colors = 256;
              this.paletteSizes[layer] = colors;
              allocPixelLayers(this.layerCount);
              pos = decodePixels(pos, data, paletteFormat, colors, layer);
            }
            if (GameConfig2.supportRleBitmask && (this.formatCode == 25840 || this.formatCode == -22976))
            {
              if (this.bitMasks == null)
              {
                this.bitMasks = new int[this.layerCount];
                this.bitShifts = new int[this.layerCount];
              }
              for (int layer = 0; layer < this.layerCount; layer++)
              {
                int value = this.paletteSizes[layer] - 1;
                this.bitMasks[layer] = 1;
                this.bitShifts[layer] = 0;
                while (value != 0)
                {
                  value >>= 1;
                  this.bitMasks[layer] <<= 1;
                  this.bitShifts[layer]++;
                }
                this.bitMasks[layer]--;
              }
            }
            for (int layer = 0; layer < this.layerCount; layer++)
            {
              short width = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              short height = (short) ((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
              int size = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8) + ((data[pos++] & 0xFF) << 16) + ((data[pos++] & 0xFF) << 24);
              int palettes = this.frameCount;
              if (this.frames == null)
                this.frames = new Frame[palettes][];
              for (int pal = 0; pal < palettes; pal++)
              {
                setCurrentFrame(pal);
                if (this.frames[pal] == null)
                  this.frames[pal] = new Frame[this.partCount];
                if (GameConfig2.useIntPixels && decodeFrame(layer, data, pos, width, height))
                {
                  if (GameConfig2.fixTransparentEdges && GLLib.isFilteringEnabled())
                  {
                    // give fully transparent pixels a neighbour's color so filtering does not bleed dark edges
                    int[] pixels = intBuffer;
                    int count = width * height;
                    for (int p = 1; p < count - 1; p++)
                    {
                      if (pixels[p] >>> 24 == 0)
                      {
                        if (pixels[p + 1] >>> 24 != 0)
                          pixels[p] = pixels[p + 1] & 0xFFFFFF;
                        else if (pixels[p - 1] >>> 24 != 0)
                          pixels[p] = pixels[p - 1] & 0xFFFFFF;
                        else if (p - width > 0 && pixels[p - width] >>> 24 != 0)
                          pixels[p] = pixels[p - width] & 0xFFFFFF;
                        else if (p + width < count && pixels[p + width] >>> 24 != 0)
                          pixels[p] = pixels[p + width] & 0xFFFFFF;
                      }
                    }
                  }
                  this.frames[pal][layer] = Frame.create(intBuffer, width, height);
                }
                this.totalPixels += width * height;
              }
              if (this.skipCopy)
              {
                pos = pos + size;
              }
              else if ((this.spriteFlags & 0x40000000) != 0)
              {
                this.rawFrames[layer] = new byte[size];
                System.arraycopy(data, pos, this.rawFrames[layer], 0, size);
                pos = pos + size;
              }
              else
              {
                this.rawData = new byte[size];
                System.arraycopy(data, pos, this.rawData, 0, size);
                pos = pos + size;
              }
            }
            setCurrentFrame(0);
            this.spriteFlags |= 0x20000000;
          }
          if (GameConfig2.useModuleRemap)
          {
            this.activeRemap = -1;
            if ((this.spriteFlags2 & 0x20000) != 0)
            {
              if (GameConfig2.useModuleRemap)
              {
                short tables = GLLib.readShort(data, pos);
                pos += 2;
                this.remapTables = new short[tables][];
                if ((this.spriteFlags2 & 0x40000) != 0)
                {
                  if ((this.spriteFlags2 & 0x80000) != 0)
                    this.remapShort = new short[tables][];
                  else
                    this.remapByte = new byte[tables][];
                }
                for (int t = 0; t < tables; t++)
                {
                  if (this.remapTables[t] == null)
                  {
                    this.remapTables[t] = new short[this.partCount];
                    for (int p = 0; p < this.partCount; p++)
                      this.remapTables[t][p] = (short) p;
                  }
                  if ((this.spriteFlags2 & 0x40000) != 0)
                  {
                    if ((this.spriteFlags2 & 0x80000) != 0)
                      this.remapShort[t] = new short[this.partCount << 1];
                    else
                      this.remapByte[t] = new byte[this.partCount << 1];
                  }
                  short entries = GLLib.readShort(data, pos);
                  pos += 2;
                  for (int e = 0; e < entries; e++)
                  {
                    short from = GLLib.readShort(data, pos);
                    pos += 2;
                    short to = GLLib.readShort(data, pos);
                    pos += 2;
                    this.remapTables[t][from] = (short) to;
                    if ((this.spriteFlags2 & 0x40000) != 0)
                    {
                      if ((this.spriteFlags2 & 0x80000) != 0)
                      {
                        short shiftX = GLLib.readShort(data, pos);
                        pos += 2;
                        short shiftY = GLLib.readShort(data, pos);
                        pos += 2;
                        this.remapShort[t][from << 1] = (short) shiftX;
                        this.remapShort[t][(from << 1) + 1] = (short) shiftY;
                      }
                      else
                      {
                        this.remapByte[t][from << 1] = data[pos++];
                        this.remapByte[t][(from << 1) + 1] = data[pos++];
                      }
                    }
                  }
                }
              }
            }
            else
            {
              this.remapTables = new short[GameConfig2.remapTableCount][];
            }
          }
          if (GameConfig2.cacheFrameBounds && (this.spriteFlags & 0x1000) != 0)
          {
            int items = itemCount();
            if (items > 0)
            {
              int out = 0;
              if ((this.spriteFlags & 0x400) == 0 && (this.runtimeFlags & 0x4) == 0)
              {
                this.rectBytes = new byte[items << 2];
                for (int m = 0; m < items; m++)
                {
                  measureBounds(frameCoords, m, 0, 0);
                  this.rectBytes[out++] = (byte) frameCoords[0];
                  this.rectBytes[out++] = (byte) frameCoords[1];
                  this.rectBytes[out++] = (byte) (frameCoords[2] - frameCoords[0]);
                  this.rectBytes[out++] = (byte) (frameCoords[3] - frameCoords[1]);
                }
              }
              else
              {
                this.rectShorts = new short[items << 2];
                for (int m = 0; m < items; m++)
                {
                  measureBounds(frameCoords, m, 0, 0);
                  this.rectShorts[out++] = (short) frameCoords[0];
                  this.rectShorts[out++] = (short) frameCoords[1];
                  this.rectShorts[out++] = (short) (frameCoords[2] - frameCoords[0]);
                  this.rectShorts[out++] = (short) (frameCoords[3] - frameCoords[1]);
                }
              }
            }
          }
          else if ((this.runtimeFlags & 0x4) != 0 && GameConfig2.cacheFrameBounds)
          {
            this.runtimeFlags &= ~4;
          }
        }
      }
      catch (Exception exception)
      {
        if (GameConfig2.debugChecks)
          GLLib.log(new StringBuffer("ASprite.Load().").append(exception).toString());
      }
    }
  }

  final void buildGlyphMapInt(int[] map)
  {
    if (GameConfig2.useGlyphMap && GameConfig2.useIntGlyphMap)
    {
      this.glyphMapIntSize = map[0];
      this.glyphMapInts = new int[this.glyphMapIntSize][];
      int i = 1;
      for (int j = 0; j < this.glyphMapIntSize; j++)
      {
        this.glyphMapInts[j] = new int[2];
        this.glyphMapInts[j][0] = map[i++];
        this.glyphMapInts[j][1] = map[i++];
      }
      while (i < map.length)
      {
        int bucket = map[i++];
        int extra = map[i++];
        int[] entries = new int[(extra << 1) + 2];
        entries[0] = this.glyphMapInts[bucket][0];
        entries[1] = this.glyphMapInts[bucket][1];
        for (int m = 0; m < extra; m++)
        {
          entries[(m << 1) + 2] = map[i++];
          entries[(m << 1) + 3] = map[i++];
        }
        this.glyphMapInts[bucket] = entries;
      }
      updateMetrics();
    }
  }

  final int seqCellExtra(int seq, int cell)
  {
    return this.cellExtras[this.seqStarts[seq] + cell] & 0xFF;
  }

  final int seqCellFlags(int seq, int cell)
  {
    return this.cellFlags[this.seqStarts[seq] + cell] & 0xF;
  }

  final int seqCellX(int seq, int cell)
  {
    return cellXOffset(this.seqStarts[seq] + cell);
  }

  final int seqCellY(int seq, int cell)
  {
    return cellYOffset(this.seqStarts[seq] + cell);
  }

  final int partOffsetYBase(int frame, int part)
  {
    return offsetY(this.childBase[frame] + part);
  }

  final int seqCellFrame(int seq, int cell)
  {
    int index = this.seqStarts[seq] + cell;
    int frame = this.cellFrameIdx[index] & 0xFF;
    return GameConfig2.useCellFrameHighBits ? frame | (this.cellFlags[index] & 0xC0) << 2 : frame;
  }

  final int seqCount(int seq)
  {
    return this.seqCounts[seq] & 0xFF;
  }

  final int rectWidth(int frame)
  {
    int width;
    if (GameConfig2.cacheFrameBounds)
    {
      width = (this.spriteFlags & 0x400) == 0 && (this.runtimeFlags & 0x4) == 0 ? this.rectBytes[(frame << 2) + 2] & 0xFF : this.rectShorts[(frame << 2) + 2] & 0xFFFF;
    }
    else
    {
      measureBounds(frameCoords, frame, 0, 0);
      width = frameCoords[2] - frameCoords[0];
    }
    return width;
  }

  final int rectHeight(int frame)
  {
    int height;
    if (GameConfig2.cacheFrameBounds)
    {
      height = (this.spriteFlags & 0x400) == 0 && (this.runtimeFlags & 0x4) == 0 ? this.rectBytes[(frame << 2) + 3] & 0xFF : this.rectShorts[(frame << 2) + 3] & 0xFFFF;
    }
    else
    {
      measureBounds(frameCoords, frame, 0, 0);
      height = frameCoords[3] - frameCoords[1];
    }
    return height;
  }

  final int totalPartCount(int frame)
  {
    int count = childCount(frame);
    int total = count;
    for (int k = 0; k < count; k++)
    {
      int ref = frameIndexOf(partIndex(frame, k));
      if ((partFlagsOf(partIndex(frame, k)) & 0x10) != 0)
      {
        total--;
        total += totalPartCount(ref);
      }
    }
    return total;
  }

  final int rangeSize(int frame)
  {
    return GameConfig2.useFrameRectLists && this.rangeStarts != null ? this.rangeStarts[frame + 1] - this.rangeStarts[frame] : 0;
  }

  final int glyphFor(int code)
  {
    int m = 2;
    int result = 0;
    if (GameConfig2.useIntGlyphMap ? this.glyphMapInts != null : this.glyphMap != null)
    {
      if (GameConfig2.useIntGlyphMap)
      {
        int bucket = code % this.glyphMapIntSize;
        if (this.glyphMapInts[bucket][0] == code)
        {
          result = this.glyphMapInts[bucket][1];
        }
        else
        {
          int length = this.glyphMapInts[bucket].length;
          for (; m < length && this.glyphMapInts[bucket][m] != code; m += 2)
          {
          }
          result = m >= length ? 1 : this.glyphMapInts[bucket][m + 1];
        }
      }
      else
      {
        int bucket = code % this.glyphMapSize;
        if (this.glyphMap[bucket][0] == code)
        {
          result = this.glyphMap[bucket][1];
        }
        else
        {
          int length = this.glyphMap[bucket].length;
          int k;
          for (k = 2; k < length && this.glyphMap[bucket][k] != code; k += 2)
          {
          }
          if (k >= length)
            result = 1;
          else
            result = this.glyphMap[bucket][k + 1];
        }
      }
    }
    return result;
  }

  final void setLetterSpacing(int spacing)
  {
    this.letterSpacing = spacing;
  }

  final void setCurrentFrame(int frame)
  {
    if (frame < this.frameCount && frame >= 0)
      this.currentFrame = frame;
  }
}
