/*
 * Runs the full-screen startup splash and then hands the display to the game canvas. The splash
 * first shows the game logo with a star rating for three 500 ms passes. If asked to, it then waits
 * on a sound prompt, and after that plays a logo animation. One thread runs these phases in order,
 * each a loop that repaints and sleeps while a static flag stays true. paint reads the same flags
 * to choose what to draw, and the key and pointer handlers clear them. When the thread ends, its
 * finally block resets game canvas state, restarts the game thread if it has stopped, switches the
 * display and frees the images and the player.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends Canvas implements Runnable {
    private int screenWidth;
    private int screenHeight;
    private MIDlet midlet;
    /**
     * Set by the sound prompt; the player is started on the first animation frame only when this
     * is true.
     */
    private static boolean playSound = false;
    /**
     * Phase flags read by both run and paint; being static, they keep their values across
     * instances.
     */
    private static boolean animating = true;
    private static boolean showingLogo = true;
    private static boolean askingSound;
    /**
     * True when the screen height is over 200. It selects the framed animation, the extra images,
     * the sound player and the large logo in the star row.
     */
    private boolean largeScreen;
    /**
     * Number of filled stars out of five; 0 hides the rating row and centres the logo alone.
     */
    private int starCount;
    /**
     * Selects the sound resource: 0 MIDI, 1 WAV, 2 MP3; any other value leaves no player.
     */
    private int soundFormat = 0;
    private Player player;
    private Image background;
    private Image smallLogo;
    private Image[] logos;
    private Image gameLogo;
    private Image soundAsk;
    private Image star;
    private Image logo51;
    private Image logo52;
    private static Image moreGame;
    private int starX;
    private int starY;
    private int starGap;
    private int logoOffsetY;
    private int overlayOffsetY;
    /**
     * Set when the canvas is hidden; while true, run skips its work and paint shows only the
     * resume prompt.
     */
    private static boolean paused;
    private volatile Thread thread;
    private long lastFrameTime;
    private static int frameDelay = 40;
    /**
     * Current animation step, an index into frames on large screens or into logos on small ones.
     */
    private static int frame = 0;
    /**
     * Horizontal centre of each of the three logo columns; loadImages overrides these for known
     * screen sizes.
     */
    private int[] columnX;
    private int[] dropOffsets;
    private int[] bounceOffsets;
    private int[][] frames;

    public SplashCanvas(MIDlet midlet, int width, int height, boolean askSound) {
        lastFrameTime = 0L;
        columnX = new int[] {
                35, 88, 140
        };
        // Y offsets added to 100 plus logoOffsetY when a column's logo is drawn; index 6 (value 2)
        // is the rest position used by the first and last frames.
        dropOffsets = new int[] {
                16, 14, 5, 1, -3, -2, 2
        };
        // These four offsets also act as selectors: paint picks the overlay image for image 5 by
        // matching them exactly, so they must stay distinct.
        bounceOffsets = new int[] {
                18, 15, -2, 0
        };
        // Per frame: image index and y offset for each of the three columns, then the delay in ms
        frames = (new int[][] {
                {
                        2, dropOffsets[6], 0, dropOffsets[6], 1, dropOffsets[6], 500
                }, {
                2, dropOffsets[2], 0, dropOffsets[2], 1, dropOffsets[2], frameDelay
        }, {
                2, dropOffsets[1], 0, dropOffsets[1], 1, dropOffsets[1], frameDelay
        }, {
                2, dropOffsets[0], 0, dropOffsets[0], 1, dropOffsets[0], frameDelay, 2
        }, {
                -1, bounceOffsets[0], -1, bounceOffsets[0], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[0], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[1], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[2], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[3], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[0], -1, bounceOffsets[0], frameDelay
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[1], 5, bounceOffsets[0], frameDelay, 1
        }, {
                -1, bounceOffsets[0], 5, bounceOffsets[2], 5, bounceOffsets[1], frameDelay
        }, {
                5, bounceOffsets[0], 5, bounceOffsets[3], 5, bounceOffsets[2], frameDelay
        }, {
                5, bounceOffsets[1], 5, bounceOffsets[0], 5, bounceOffsets[3], frameDelay
        }, {
                5, bounceOffsets[2], 5, bounceOffsets[1], 5, bounceOffsets[0], frameDelay
        }, {
                5, bounceOffsets[3], 5, bounceOffsets[2], 5, bounceOffsets[1], frameDelay
        }, {
                5, bounceOffsets[0], 5, bounceOffsets[3], 5, bounceOffsets[2], frameDelay
        }, {
                5, bounceOffsets[1], 5, bounceOffsets[0], 5, bounceOffsets[3], frameDelay
        }, {
                5, bounceOffsets[2], 2, dropOffsets[0], 5, bounceOffsets[0], frameDelay
        }, {
                5, bounceOffsets[3], 2, dropOffsets[1], 5, bounceOffsets[1], frameDelay
        }, {
                5, bounceOffsets[0], 2, dropOffsets[2], 5, bounceOffsets[2], frameDelay
        }, {
                5, bounceOffsets[1], 2, dropOffsets[3], 5, bounceOffsets[3], frameDelay
        }, {
                5, bounceOffsets[2], 2, dropOffsets[4], 5, bounceOffsets[0], frameDelay
        }, {
                5, bounceOffsets[3], 2, dropOffsets[5], 5, bounceOffsets[1], frameDelay
        }, {
                3, dropOffsets[0], 2, dropOffsets[6], 5, bounceOffsets[2], frameDelay
        }, {
                3, dropOffsets[1], 2, dropOffsets[6], 5, bounceOffsets[3], frameDelay
        }, {
                3, dropOffsets[2], 2, dropOffsets[6], 5, bounceOffsets[0], frameDelay
        }, {
                3, dropOffsets[3], 2, dropOffsets[6], 5, bounceOffsets[1], frameDelay
        }, {
                3, dropOffsets[4], 2, dropOffsets[6], 5, bounceOffsets[2], frameDelay
        }, {
                3, dropOffsets[5], 2, dropOffsets[6], 5, bounceOffsets[3], frameDelay
        }, {
                4, dropOffsets[0], 2, dropOffsets[6], 3, dropOffsets[6], frameDelay
        }, {
                4, dropOffsets[1], 2, dropOffsets[6], 3, dropOffsets[6], frameDelay
        }, {
                4, dropOffsets[2], 2, dropOffsets[6], 3, dropOffsets[6], frameDelay
        }, {
                4, dropOffsets[6], 2, dropOffsets[6], 3, dropOffsets[6], 1000
        }
        });
        setFullScreenMode(true);
        this.midlet = midlet;
        askingSound = askSound;
        // A missing property keeps the default value; a value that is not a number throws
        // NumberFormatException from the constructor.
        String starProperty = midlet.getAppProperty("gplus-star");
        starCount = starProperty != null ? Integer.parseInt(starProperty.trim()) : 0;
        String soundProperty = midlet.getAppProperty("gplus-sound");
        soundFormat = soundProperty != null ? Integer.parseInt(soundProperty.trim()) : soundFormat;
        // The size is fixed here rather than read from the canvas, so largeScreen is always true
        // and loadImages takes its 240 case.
        screenWidth = 320;
        screenHeight = 240;
        largeScreen = screenHeight > 200;
        loadImages();
        // Any failure is swallowed and the splash runs silently, including an unknown format that
        // leaves player null.
        if (askingSound && largeScreen) {
            try {
                switch (soundFormat) {
                    default:
                        break;

                    case 1:
                        player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.wav"), "audio/x-wav");
                        break;

                    case 2:
                        player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mp3"), "audio/mpeg");
                        break;

                    case 0:
                        player = Manager.createPlayer(this.midlet.getClass().getResourceAsStream("/bin/gplus/sound1.mid"), "audio/midi");
                        break;
                }
                // Realizing and prefetching now lets start in run begin playback with little
                // delay.
                player.realize();
                player.prefetch();
            } catch (Exception ex) {
            }
        }
        Display.getDisplay(this.midlet).setCurrent(this);
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Taps in the bottom corners, 23 pixels wide and 33 high, act as the soft keys: left means yes
     * (-6), right means no (-7).
     */
    protected final void pointerReleased(int x, int y) {
        if (askingSound) {
            if (x < 23 && y > screenHeight - 33)
                keyPressed(-6);
            else
            if (x > screenWidth - 23 && y > screenHeight - 33) keyPressed(-7);
        }
    }

    public final void hideNotify() {
        paused = true;
    }

    public final void showNotify() {
    }

    /**
     * While paused, only the select codes or '5' (code 53) resume, and they also clear the game
     * canvas pause; every key is consumed without reaching the prompt.
     */
    public final void keyPressed(int keyCode) {
        if (paused) {
            if (keyCode == -5 || keyCode == -103 || keyCode == 103 || keyCode == 53) {
                paused = false;
                GameCanvas.paused = false;
            }
            return;
        }
        if (askingSound)
            if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
                // playSound becomes largeScreen on yes and its negation on no, so on a large
                // screen only yes starts the player. Either answer ends the prompt loop in run.
                playSound = largeScreen;
                animating = true;
                askingSound = false;
                engine.core.audio.SoundPlayer.soundEnabled = true;
                engine.core.audio.SoundPlayer.musicEnabled = true;
            } else
            if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                playSound = !largeScreen;
                animating = true;
                askingSound = false;
                engine.core.audio.SoundPlayer.soundEnabled = false;
                engine.core.audio.SoundPlayer.musicEnabled = false;
            }
    }

    public final void paint(Graphics graphics) {
        // Paused screen: black with a white text prompt, anchored by its top centre at the middle
        // of the screen.
        if (paused) {
            int width = screenWidth;
            int height = screenHeight;
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.setColor(0xffffff);
            graphics.drawString("\u6309\u4e2d\u95f4\u952e\u62165\u952e\u7ee7\u7eed", width >> 1, height >> 1, 17);
            return;
        }
        // Animation phase, reached only after both the logo and the prompt phases end.
        if (!showingLogo && !askingSound) {
            if (animating) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                if (largeScreen) {
                    graphics.drawImage(background, 0, 0, 0);
                    // For each column, reads the image index at col*2 and the y offset at col*2+1
                    // of the current frame; -1 leaves that column empty.
                    for (int col = 0; col < 3; col++) {
                        if (frames[frame][col << 1] == -1)
                            continue;
                        int x = columnX[col];
                        // Images 3 and 4 are always drawn at the left and right column positions,
                        // whichever slot holds them.
                        if (frames[frame][col << 1] == 3)
                            x = columnX[0];
                        else
                        if (frames[frame][col << 1] == 4)
                            x = columnX[2];
                        // Image 5 is chosen by its offset: 18 draws logo51, 15 draws logos[5] at
                        // 100 plus logoOffsetY, -2 draws logo52, and 0 draws nothing. For the
                        // overlays, shift moves columns 1 and 2 one pixel left.
                        if (frames[frame][col << 1] == 5) {
                            int shift[] = {
                                    0, -1, -1
                            };
                            if (frames[frame][(col << 1) + 1] == bounceOffsets[0])
                                graphics.drawImage(logo51, x + shift[col], 73 + overlayOffsetY, 17);
                            else
                            if (frames[frame][(col << 1) + 1] == bounceOffsets[1])
                                graphics.drawImage(logos[frames[frame][col << 1]], x, 100 + logoOffsetY, 3);
                            else
                            if (frames[frame][(col << 1) + 1] == bounceOffsets[2])
                                graphics.drawImage(logo52, x + shift[col], 72 + overlayOffsetY, 17);
                        } else {
                            // E.g. frame 1, column 0 on the 240 layout: image 2 centred at x 60, y
                            // 5 + 100 + 20 = 125.
                            graphics.drawImage(logos[frames[frame][col << 1]], x, frames[frame][(col << 1) + 1] + 100 + logoOffsetY, 3);
                        }
                    }
                    return;
                }
                // Small-screen path centres one whole logo per frame; the subtraction binds before
                // the shift, giving (size - image size) / 2.
                graphics.drawImage(logos[frame], screenWidth - logos[frame].getWidth() >> 1, screenHeight - logos[frame].getHeight() >> 1, 20);
                return;
            }
            // Once the animation ends, the screen stays black until the display switches to the
            // game canvas.
            graphics.setColor(0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            return;
        }
        // Game logo with the star rating and, when asking, the sound prompt
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Centres the game logo horizontally, and vertically within the top half: (screenHeight/2
        // - height) / 2.
        graphics.drawImage(gameLogo, screenWidth - gameLogo.getWidth() >> 1, (screenHeight >> 1) - gameLogo.getHeight() >> 1, 20);
        if (starCount == 0)
            graphics.drawImage(largeScreen ? logos[2] : smallLogo, screenWidth >> 1, starY, 17);
        else {
            graphics.drawImage(largeScreen ? logos[2] : smallLogo, starX, starY, 20);
            // Vertically centres the star row against the logo drawn at starY.
            int rowY = starY + ((largeScreen ? logos[2].getHeight() : smallLogo.getHeight()) - star.getHeight() >> 1);
            for (int n = 0; n < 5; n++) {
                // Star n starts after the logo and one starGap, each further star stepping by
                // starGap plus half the star image width.
                int x = (largeScreen ? logos[2].getWidth() : smallLogo.getWidth()) + starX + starGap + n * (starGap + (star.getWidth() >> 1));
                // Left half of the star image is filled, right half is empty
                int srcOffset = n >= starCount ? star.getWidth() >> 1 : 0;
                // Clips to half the star width so only one half shows. E.g. with starCount 3,
                // stars 0 to 2 show the left half; stars 3 and 4 draw the image half a width to
                // the left, showing the right half.
                graphics.setClip(x, rowY, star.getWidth() >> 1, star.getHeight());
                graphics.drawImage(star, x - srcOffset, rowY, 20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }

        }
        if (soundAsk != null)
            graphics.drawImage(soundAsk, 0, screenHeight - soundAsk.getHeight(), 20);
    }

    /**
     * run never reads thread, so clearing it only drops the reference; it is called from run's
     * finally after the loops are done.
     */
    private synchronized void stopThread() {
        if (thread != null) {
            thread = null;
        }
    }

    public final void run() {
        // This return comes before the try block, so none of the handover in finally runs when the
        // thread starts while paused.
        if (paused) {
            return;
        }
        try {
            int count = 0;
            // Three passes of 500 ms show the logo for about 1.5 s before the next phase.
            while (showingLogo) {
                if (!paused) {
                    flushScreen(-1);
                    Thread.sleep(500L);
                    showingLogo = ++count < 3;
                }
            }

            // Runs until keyPressed clears askingSound; it is skipped when no prompt was
            // requested.
            while (askingSound) {
                if (!paused) {
                    flushScreen(-1);
                    Thread.sleep(200L);
                }
            }

            while (animating) {
                if (!paused) {
                    if (largeScreen) {
                        // Sound starts only on frame 0, so it plays once per run of the animation.
                        if (frame == 0) {
                            if (playSound && largeScreen) {
                                try {
                                    if (player != null) {
                                        // 100 is the top of the VolumeControl level range.
                                        VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
                                        if (volumeControl != null)
                                            volumeControl.setLevel(100);
                                        player.start();
                                        Thread.yield();
                                    }
                                } catch (Exception exception) {
                                }
                            }
                        }
                        flushScreen(-1);
                        // Each frame's own delay in column 6, e.g. 500 ms on the first frame and
                        // 1000 ms on the last.
                        Thread.sleep(frames[frame][6]);
                        frame++;
                        long elapsed;
                        if (lastFrameTime != 0L && (elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                            Thread.sleep(frameDelay - elapsed);
                        }
                        lastFrameTime = System.currentTimeMillis();
                        if (frame >= frames.length) {
                            animating = false;
                        }
                        continue;
                    }
                    // Small screens show each logo for one second, ending after the last loaded
                    // logo.
                    flushScreen(-1);
                    Thread.sleep(1000L);
                    if (++frame >= logos.length) {
                        animating = false;
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception ends the splash early; the finally block still hands over to the game.
            return;
        }
        finally {
            // Marks the splash done, unpauses the game canvas and sets its screen. It then starts
            // a new game thread if the old one has finished, shows the game canvas and frees this
            // canvas's resources.
            stopThread();
            GameCanvas.showSplash = false;
            GameCanvas.paused = false;
            GameCanvas.setScreen(17);
            if (!GameCanvas.gameThread.isAlive()) {
                GameCanvas.gameThread = new Thread(CMIDlet.canvas);
                GameCanvas.gameThread.start();
            }
            Display.getDisplay(midlet).setCurrent(CMIDlet.canvas);
            releaseImages();
        }

    }

    private void loadImages() {
        try {
            star = Image.createImage("/bin/gplus/star.png");
            gameLogo = Image.createImage("/bin/gplus/gameLogo.png");
            if (askingSound)
                soundAsk = Image.createImage("/bin/gplus/soundAsk.png");
            // Large screens load logo0 to logo5, small screens logo0 to logo2; a failed load is
            // swallowed and leaves the rest null.
            logos = new Image[largeScreen ? 6 : 3];
            for (int n = 0; n < logos.length; n++) {
                logos[n] = Image.createImage("/bin/gplus/logo" + n + ".png");
            }
            if (largeScreen) {
                background = Image.createImage("/bin/gplus/bg.png");
                logo51 = Image.createImage("/bin/gplus/logo51.png");
                logo52 = Image.createImage("/bin/gplus/logo52.png");
                // Column centres and vertical offsets per screen height; 208 applies only to a
                // 208-wide screen, and other sizes keep the defaults with zero offsets.
                switch (screenHeight) {
                    case 208:
                        if (screenWidth == 208) {
                            columnX[0] = 46;
                            columnX[1] = 102;
                            columnX[2] = 165;
                        }
                        break;

                    case 240:
                        columnX[0] = 60;
                        columnX[1] = 161;
                        columnX[2] = 251;
                        logoOffsetY = 20;
                        overlayOffsetY = 0;
                        break;

                    case 320:
                        columnX[0] = 49;
                        columnX[1] = 120;
                        columnX[2] = 190;
                        logoOffsetY = 58;
                        overlayOffsetY = 38;
                        break;
                }
            } else {
                smallLogo = Image.createImage("/bin/gplus/logoo.png");
            }
            // Centres horizontally a row made of the large logo and five half-width stars with
            // their gaps.
            starGap = 2;
            starX = screenWidth - 5 * (starGap + star.getWidth() / 2) - logos[2].getWidth() - starGap >> 1;
            starY = screenHeight >> 1;
        } catch (Exception exception) {
        }
    }

    /**
     * Drops the image references and stops and closes the player; errors from the player are
     * ignored.
     */
    private void releaseImages() {
        gameLogo = null;
        soundAsk = null;
        star = null;
        background = null;
        for (int n = 0; n < logos.length; n++)
            logos[n] = null;

        logos = null;
        logo51 = null;
        logo52 = null;
        smallLogo = null;
        if (player != null) {
            try {
                player.stop();
                player.close();
                player = null;
            } catch (Exception exception) {
            }
        }
    }

    /**
     * serviceRepaints blocks until paint has run, so each sleep in run follows a finished frame.
     */
    private void flushScreen(int code) {
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    /**
     * Static and usable without a splash instance. It loads the image on first call, caches it,
     * and draws it centred on a black 320x240 area; a failed load is retried on the next call.
     */
    public static void drawMoreGame(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        if (moreGame == null)
            try {
                moreGame = Image.createImage("/bin/gplus/moreGame.png");
            } catch (Exception exception) {
            }
        graphics.drawImage(moreGame, 160, 120, 3);
    }
}
