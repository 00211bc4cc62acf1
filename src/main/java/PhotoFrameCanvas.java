import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

final class PhotoFrameCanvas extends Canvas implements CommandListener {
    private int frameStyle = 2; /* 0: no frame, 1: simple square frame, 2: corner frame */
    /* Off-screen buffer */
    private Image buffer;
    /* Offset from top-left to draw the image at */
    private int offsetX, offsetY;

    /* Size of the scaled image */
    private int imageWidth, imageHeight;

    /* The corner image */
    private Image cornerImage;

    /* The scaled image */
    private Image scaledImage;

    /* The original image */
    private Image image;

    private byte[] data;

    private String fileName;
	/** The previous screen */
	private Displayable returnScreen;
	
	private Player player = null;
	
	private Form errorForm;

	private Command backCommand = new Command("Back", Command.BACK, 1);

	private Command uploadCommand = new Command("UpLoad", Command.SCREEN, 2);

	private Command okCommand = new Command("Ok", Command.OK, 3);

	PhotoFrameCanvas(int style, byte data[], String fileName, Displayable returnScreen, Player p, boolean camera) {
		this.frameStyle = style;
		this.data = data;
		this.fileName = fileName;
		this.returnScreen = returnScreen;
		player = p;
		buffer = Image.createImage(this.getWidth(), this.getHeight());

		errorForm = new Form("INFO");
		errorForm.addCommand(okCommand);
		errorForm.setCommandListener(this); 

		this.addCommand(uploadCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	/**
	 * Displays and adjusts an image.
	 * 
	 * @param image
	 *            image to display
	 * @param s
	 *            unused
	 */
	public void showImage(Image image, String s) {
		this.image = image;
		this.setTitle("Photo Frame:" + this.image.getWidth() + "x"
				+ this.image.getHeight());

		if (image.getWidth() != 160 || image.getHeight() != 120) {
			this.image = toFixedSize(this.image, 160, 120);
		}
		int scale = Math.min(10 * getWidth() / this.image.getWidth(), 10
				* getHeight() / this.image.getHeight());

		if (scale < 10) {// if ratio <1
			scaledImage = scaleImage(this.image, scale, 10);
		} else {
			scaledImage = this.image;
		}
		imageWidth = scaledImage.getWidth();
		imageHeight = scaledImage.getHeight();
		offsetX = (getWidth() - imageWidth) / 2;
		offsetY = (getHeight() - imageHeight) / 2;

		Graphics g = buffer.getGraphics();
		g.setColor(0xFFFFFF); /* Set default background to white */
		g.fillRect(0, 0, buffer.getWidth() + 1, buffer.getHeight() + 1);
		/* Translate to offset of image to make drawing easy */
		g.translate(offsetX, offsetY);
		drawFrame(g, frameStyle, imageWidth, imageHeight);
		/* Draw image on top of frame */
		g.drawImage(scaledImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		/* Now show the canvas on the screen */
		J2MEPAVMidlet.display.setCurrent(this);
	}

	/* Draw a frame on a graphics object */
	private void drawFrame(Graphics g, int frameStyle, int w, int h) {
		if (frameStyle == 1) {
			g.setGrayScale(128); /* Set frame color to gray */
			g.drawRect(-1, -1, w + 1, h + 1); /* Draw frame */
			g.drawRect(-2, -2, w + 3, h + 3); /* Similarly, draw outer frame */
		}

		if (frameStyle == 2) {
			if (cornerImage == null) {
				// Create a 5x5 corner image
				Image corner = Image.createImage(5, 5);
				Graphics gg = corner.getGraphics();
				gg.setColor(255, 255, 255);
				gg.fillRect(0, 0, 5, 5);
				gg.setColor(128, 0, 255); /* Set corner color to purple */
				gg.drawLine(2, 1, 2, 3); /* Draw a small plus sign on it */
				gg.drawLine(1, 2, 3, 2);
				cornerImage = corner;
			}
			int dx = cornerImage.getWidth();
			int dy = cornerImage.getHeight();

			g.setGrayScale(128); /* Set frame color to gray */
			g.drawRect(-1, -1, w + 1, h + 1); /* Draw inner frame */
			g.drawRect(-dx - 2, -dy - 2, w + (dx << 1) + 3, h + (dy << 1) + 3);
			g.drawImage(cornerImage, -1, -1, Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(cornerImage, -1, h + 1, Graphics.RIGHT | Graphics.TOP);
			g.drawImage(cornerImage, w + 1, -1, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(cornerImage, w + 1, h + 1, Graphics.LEFT
					| Graphics.TOP);

			/* Draw vertical lines */
			for (int y = h % dy / 2; y <= h - dy; y += dy) {
				g.drawImage(cornerImage, -1, y, Graphics.RIGHT | Graphics.TOP);
				g.drawImage(cornerImage, w + 1, y, Graphics.LEFT
						| Graphics.TOP);
			}

			/* Similarly draw horizontal lines */
			for (int x = w % dx / 2; x <= w - dx; x += dx) {
				g.drawImage(cornerImage, x, -1, Graphics.LEFT | Graphics.BOTTOM);
				g.drawImage(cornerImage, x, h + 1, Graphics.LEFT
						| Graphics.TOP);
			}
		} /* if (frameStyle == 2) */
	} /* drawFrame() */

	/* Paint the off-screen image buffer on the screen */
	public final void paint(Graphics g) {
		if (buffer != null) {
			int clipX = g.getClipX(), clipY = g.getClipY();
			if (clipX < offsetX || clipY < offsetY
					|| (clipX + g.getClipWidth()) > offsetX + imageWidth
					|| (clipY + g.getClipHeight()) > offsetY + imageHeight) {
				/* Copy the data form buffer only where needed */
				g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			} else {
				/* Within the image area the image alone is needed */
				g.drawImage(scaledImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Handles the back, upload and ok commands.
	 * 
	 * @param c
	 *            command
	 * @param d
	 *            form
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			if (player != null) {
				try {
					player.start();
				} catch (Exception e) {
					errorForm.deleteAll();
					errorForm.append("Error - Exception:\n" + e.toString());
					J2MEPAVMidlet.display.setCurrent(errorForm);
					return;
				}				
			}
			J2MEPAVMidlet.display.setCurrent(returnScreen);
		} else if (c == uploadCommand) {			
			new PortraitUploadForm(this.data,this.fileName,this);			
		} else if (c == okCommand) {
			J2MEPAVMidlet.display.setCurrent(returnScreen);
		}
	}

	/**
	 * Scales an image by the specified factor over the given standard
	 * 
	 * @param image
	 *            original image
	 * @param scale
	 *            scale factor
	 * @param standard
	 *            divisor of the scale factor
	 * @return scaled image
	 */
	private static Image scaleImage(Image image, int scale, int standard) {
		int w0 = image.getWidth();
		int h0 = image.getHeight();
		int w1 = (w0 * scale) / standard;
		int h1 = (h0 * scale) / standard;
		int x, y;
		Image scaledImage = Image.createImage(w1, h1);
		Graphics g = scaledImage.getGraphics();
		for (y = 0; y < h1; y++) {
			for (x = 0; x < w1; x++) {
				g.setClip(x, y, 1, 1);
				g.drawImage(image, x - (x * w0) / w1, y - (y * h0) / h1,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		return Image.createImage(scaledImage);
	}

	private static Image toFixedSize(Image image, int fixedWidth,
			int fixedHeight) {
		int w0 = image.getWidth();
		int h0 = image.getHeight();
		int x, y;
		Image scaledImage = Image.createImage(fixedWidth, fixedHeight);
		Graphics g = scaledImage.getGraphics();
		for (y = 0; y < fixedHeight; y++) {
			for (x = 0; x < fixedWidth; x++) {
				g.setClip(x, y, 1, 1);
				g.drawImage(image, x - (x * w0) / fixedWidth, y - (y * h0) / fixedHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		return Image.createImage(scaledImage);
	}
}
