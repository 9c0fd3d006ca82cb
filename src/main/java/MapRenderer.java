/*
 * Keeps a 144 by 144 pixel image of the map tiles around the camera and copies the 128 by 128 part
 * under the camera to the screen. offsetX and offsetY hold the map pixel at the image's top-left
 * corner. centerOn fills the whole image through drawTiles. scroll moves the camera held on the
 * game object, and when the camera leaves the image it moves the offset one tile and calls
 * scrollBuffer, which shifts the pixels and paints only the new row or column. updateTile rewrites
 * single tiles in both mapTiles and the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer
{
    private GameScreen game;

    /**
     * Map pixel of the buffer's top-left corner. It stays a multiple of 16, because centerOn
     * rounds it down to a tile edge and scroll moves it in steps of 16.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Nine tiles square, one tile more than the 128 pixel window paint shows, so the camera can
     * move up to 16 pixels on each axis before the buffer must shift.
     */
    private Image buffer;
    /**
     * Scratch image through which scrollBuffer shifts the buffer instead of drawing the buffer
     * onto itself; it is null outside that call.
     */
    private Image halfBuffer;

    public MapRenderer(GameScreen game) {
        this.game = game;
        this.buffer = Image.createImage(144, 144);
        this.halfBuffer = null;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    public final void paint(Graphics g) {
        // The source point is the camera's position inside the buffer; for example cameraX 40 with
        // offsetX 32 copies from x 8.
        CanvasUtil.drawImageTransformed(g, 0, 0, 128, 128, this.buffer, (this.game.cameraX - this.offsetX), (this.game.cameraY - this.offsetY), 0);
    }

    /**
     * Codes 20 and 21 become 2 and are repainted from tileset pixel (32, 0); codes 22 and 23
     * become 0 and are repainted from (0, 0). Any other code leaves both the map and the buffer as
     * they are. The draw position is the tile's map pixel minus the offset, so a tile outside the
     * buffer lands off the image.
     */
    public final void updateTile(int x, int y, int kind) {
        int tile = (y * this.game.mapWidth) + x;
        int posX = x * 16;
        int posY = y * 16;
        switch (this.game.mapTiles[tile]) {
            case 20:
            case 21:
                this.game.mapTiles[tile] = 2;
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), (posX - this.offsetX), (posY - this.offsetY), 16, 16, this.game.mapImage, 32, 0, 0);
                break;
            case 22:
            case 23:
                this.game.mapTiles[tile] = 0;
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), (posX - this.offsetX), (posY - this.offsetY), 16, 16, this.game.mapImage, 0, 0, 0);
                break;
        }
        // Runs for every code, changed or not. An item is reset only when its position equals the
        // tile's top-left map pixel exactly, so tile (3, 2) matches an item at (48, 32).
        for (int i = 0; i < this.game.items.size(); ++i) {
            Item bonus;
            if ((bonus = (Item)this.game.items.elementAt(i)).posX == posX && bonus.posY == posY) {
                bonus.state = 0;
            }
        }
    }

    /**
     * dir 0 is up, 1 down, 2 left and 3 right, and any other value leaves the camera alone. The
     * camera is clamped so the view stays inside the map's pixel size. The buffer bounds are taken
     * before the move, so the tests below compare the new camera with the old buffer.
     */
    public final void scroll(int dir, int incr) {
        final int oldOffX = this.offsetX;
        final int oldOffY = this.offsetY;
        final int buffW = oldOffX + this.buffer.getWidth();
        final int buffH = oldOffY + this.buffer.getHeight();
        int maxCamX = 0;
        int maxCamY = 0;
        final int imageW = this.game.mapWidth * 16;
        final int imageH = this.game.mapHeight * 16;
        switch (dir) {
            case 0:
                this.game.cameraY -= incr;
                if (this.game.cameraY < 0) {
                    this.game.cameraY = 0;
                    break;
                }
                break;
            case 1:
                this.game.cameraY += incr;
                if (this.game.cameraY + this.game.viewH > imageH) {
                    this.game.cameraY = imageH - this.game.viewH;
                    break;
                }
                break;
            case 2:
                this.game.cameraX -= incr;
                if (this.game.cameraX < 0) {
                    this.game.cameraX = 0;
                    break;
                }
                break;
            case 3:
                this.game.cameraX += incr;
                if (this.game.cameraX + this.game.viewW > imageW) {
                    this.game.cameraX = imageW - this.game.viewW;
                    break;
                }
                break;
        }
        // Only one edge is handled per call because of the else-if chain, and the buffer shifts
        // toward the edge crossed. The offset changes before scrollBuffer because it reads the
        // new offset to pick the row or column to fill.
        if (this.game.cameraY < oldOffY) {
            // Example: offsetY 32, cameraY 34 and incr 4 give cameraY 30, which is below 32, so
            // offsetY becomes 16 and the top row shows tile row 1.
            this.offsetY -= 16;
            this.scrollBuffer(0);
        }
        else if (this.game.cameraY + this.game.viewH > buffH) {
            // Example: offsetY 0, viewH 128, cameraY 14 and incr 4 give 18 + 128 = 146 > 144, so
            // offsetY becomes 16.
            this.offsetY += 16;
            this.scrollBuffer(1);
        }
        else if (this.game.cameraX < oldOffX) {
            this.offsetX -= 16;
            this.scrollBuffer(2);
        }
        else if (this.game.cameraX + this.game.viewW > buffW) {
            this.offsetX += 16;
            this.scrollBuffer(3);
        }
    }

    /**
     * Rebuilds the whole buffer around map pixel (x, y). The origin is the last tile edge before
     * that point, clamped at 0, so the camera lies 1 to 16 pixels into the buffer. For example,
     * x=40 gives 39, which rounds to 32. The camera itself goes to (x, y).
     */
    public final void centerOn(int x, int y) {
        int left = x - 1;
        int top = y - 1;
        left -= left % 16;
        top -= top % 16;
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        this.drawTiles(left, top);
        this.game.cameraX = x;
        this.game.cameraY = y;
        this.offsetX = left;
        this.offsetY = top;
    }

    /**
     * Shifts the pixels one tile, then paints the uncovered strip from mapTiles using the already
     * updated offset. dir 0 moves the picture down and fills the top row, 1 moves it up and fills
     * the bottom row, 2 moves it right and fills the left column, and 3 moves it left and fills
     * the right column. Tile code t is read from tileset column t % mapImageW and row t /
     * mapImageW, so a 128 pixel wide tileset gives t = 10 from (32, 16).
     */
    public final void scrollBuffer(int dir) {
        final Image mapImage = this.game.mapImage;
        final int mapImageW = mapImage.getWidth() / 16;
        switch (dir) {
            case 0:
                // Subtraction binds tighter than the shift, so the strip is (144 - 16) >> 1 = 64
                // rows, and the 128 surviving rows move in two halves.
                this.halfBuffer = Image.createImage(this.buffer.getWidth(), this.buffer.getHeight() - 16 >> 1);
                // The lower half goes first: rows 64 to 127 move to 80 to 143, which leaves rows 0
                // to 63 intact for the copy into 16 to 79. In the other order, rows 64 to 79 would
                // be overwritten before they were moved.
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 0, this.halfBuffer.getHeight(), 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, this.halfBuffer.getHeight() + 16, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, 16, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                int tileX = this.offsetX / 16;
                int tileY = this.offsetY / 16;
                int k = 0;
                while (k < this.buffer.getWidth()) {
                    // Tiles off the map are not drawn, so such a cell keeps the pixels it had
                    // before the shift.
                    if (tileX >= 0 && tileX < this.game.mapWidth && tileY >= 0 && tileY < this.game.mapHeight) {
                        CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), k, 0, 16, 16, mapImage, this.game.mapTiles[tileY * this.game.mapWidth + tileX] % mapImageW * 16, this.game.mapTiles[tileY * this.game.mapWidth + tileX] / mapImageW * 16, 0);
                    }
                    k += 16;
                    ++tileX;
                }
                break;
            case 1:
                this.halfBuffer = Image.createImage(this.buffer.getWidth(), this.buffer.getHeight() - 16 >> 1);
                // The upper half goes first here: rows 16 to 79 move to 0 to 63 without touching
                // 80 to 143, which then move to 64 to 127.
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 0, 16, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 0, 16 + this.halfBuffer.getHeight(), 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, this.halfBuffer.getHeight(), this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                tileX = this.offsetX / 16;
                // This is the buffer's bottom row; for example, offsetY 16 gives tile row (16 +
                // 144 - 16) / 16 = 9.
                tileY = (this.offsetY + this.buffer.getHeight() - 16) / 16;
                k = 0;
                while (k < this.buffer.getWidth()) {
                    if (tileX >= 0 && tileX < this.game.mapWidth && tileY >= 0 && tileY < this.game.mapHeight) {
                        CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), k, this.buffer.getHeight() - 16, 16, 16, mapImage, this.game.mapTiles[tileY * this.game.mapWidth + tileX] % mapImageW * 16, this.game.mapTiles[tileY * this.game.mapWidth + tileX] / mapImageW * 16, 0);
                    }
                    k += 16;
                    ++tileX;
                }
                break;
            case 2:
                this.halfBuffer = Image.createImage(this.buffer.getWidth() - 16 >> 1, this.buffer.getHeight());
                // This is the dir 0 order along x: columns 64 to 127 move to 80 to 143 first, then
                // 0 to 63 move to 16 to 79.
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, this.halfBuffer.getWidth(), 0, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), this.halfBuffer.getWidth() + 16, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 16, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                tileX = this.offsetX / 16;
                tileY = this.offsetY / 16;
                int l = 0;
                while (l < this.buffer.getHeight()) {
                    if (tileX >= 0 && tileX < this.game.mapWidth && tileY >= 0 && tileY < this.game.mapHeight) {
                        CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, l, 16, 16, mapImage, this.game.mapTiles[tileY * this.game.mapWidth + tileX] % mapImageW * 16, this.game.mapTiles[tileY * this.game.mapWidth + tileX] / mapImageW * 16, 0);
                    }
                    l += 16;
                    ++tileY;
                }
                break;
            case 3:
                this.halfBuffer = Image.createImage(this.buffer.getWidth() - 16 >> 1, this.buffer.getHeight());
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 16, 0, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                CanvasUtil.drawImageTransformed(this.halfBuffer.getGraphics(), 0, 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.buffer, 16 + this.halfBuffer.getWidth(), 0, 0);
                CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), this.halfBuffer.getWidth(), 0, this.halfBuffer.getWidth(), this.halfBuffer.getHeight(), this.halfBuffer, 0, 0, 0);
                tileX = (this.offsetX + this.buffer.getWidth() - 16) / 16;
                tileY = this.offsetY / 16;
                l = 0;
                while (l < this.buffer.getHeight()) {
                    if (tileX >= 0 && tileX < this.game.mapWidth && tileY >= 0 && tileY < this.game.mapHeight) {
                        CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), this.buffer.getWidth() - 16, l, 16, 16, mapImage, this.game.mapTiles[tileY * this.game.mapWidth + tileX] % mapImageW * 16, this.game.mapTiles[tileY * this.game.mapWidth + tileX] / mapImageW * 16, 0);
                    }
                    l += 16;
                    ++tileY;
                }
                break;
        }
        this.halfBuffer = null;
    }

    /**
     * Paints every 16 pixel cell with the tile whose map pixels start at (left, top). left / 16
     * drops any remainder, so the origin is treated as tile-aligned. Rows and columns outside the
     * map are skipped and keep the pixels the buffer already held.
     */
    public final void drawTiles(int left, int top) {
        int tileX = 0;
        int tileY = top / 16;
        final int mapW = this.game.mapWidth;
        final int mapImageW = this.game.mapImage.getWidth() / 16;
        int i = 0;
        while (i < this.buffer.getHeight()) {
            tileX = left / 16;
            if (tileY >= 0 && tileY < this.game.mapHeight) {
                int j = 0;
                while (j < this.buffer.getWidth()) {
                    if (tileX >= 0 && tileX < this.game.mapWidth) {
                        final short tile = this.game.mapTiles[tileY * mapW + tileX];
                        CanvasUtil.drawImageTransformed(this.buffer.getGraphics(), j, i, 16, 16, this.game.mapImage, tile % mapImageW * 16, tile / mapImageW * 16, 0);
                    }
                    j += 16;
                    ++tileX;
                }
            }
            i += 16;
            ++tileY;
        }
    }
}
