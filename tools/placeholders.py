#!/usr/bin/env python3
"""Writes the placeholder art and the silent sounds under src/main/resources/bin/.

Every image is a blank single-colour PNG of the size its drawing code implies; every sound is
silence. Add a line to IMAGES or SOUNDS when the code loads a new name, then run
    python3 tools/placeholders.py
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')

# name (under bin/, without .png), width, height, RGBA colour
IMAGES = [
    # promo splash (SplashCanvas): the star is a filled left half and an empty right half
    ('gplus/star', 20, 10, (255, 210, 0, 255)),
    ('gplus/gameLogo', 160, 60, (200, 60, 40, 255)),
    ('gplus/soundAsk', 320, 20, (60, 60, 60, 255)),
    ('gplus/logo0', 60, 40, (40, 120, 200, 255)),
    ('gplus/logo1', 60, 40, (40, 140, 200, 255)),
    ('gplus/logo2', 60, 40, (40, 160, 200, 255)),
    ('gplus/logo3', 60, 40, (40, 180, 200, 255)),
    ('gplus/logo4', 60, 40, (40, 200, 200, 255)),
    ('gplus/logo5', 60, 40, (40, 200, 160, 255)),
    ('gplus/bg', 320, 240, (20, 20, 40, 255)),
    ('gplus/logo51', 60, 40, (40, 200, 120, 255)),
    ('gplus/logo52', 60, 40, (40, 200, 80, 255)),
    ('gplus/moreGame', 200, 120, (80, 40, 120, 255)),
    # menu backgrounds
    ('mainMenu', 320, 240, (30, 24, 48, 255)),
    # HUD (GameCanvas): icons, the 10-cell digit strip, the bars, the rage meter
    ('UIhp', 12, 12, (220, 40, 40, 255)),
    ('UImp', 12, 12, (40, 80, 220, 255)),
    ('UIexp', 12, 12, (220, 200, 40, 255)),
    ('number', 100, 12, (255, 230, 120, 255)),
    ('hp', 82, 6, (220, 40, 40, 255)),
    ('mp', 67, 6, (40, 80, 220, 255)),
    ('exp', 178, 5, (220, 200, 40, 255)),
    ('hp2', 82, 6, (240, 240, 240, 255)),
    ('anger', 58, 10, (255, 120, 0, 255)),
    # one 16 px column per skill id (32 ids); the cooldown cover is translucent
    ('skillIcon', 16 * 32, 16, (120, 160, 220, 255)),
    ('skill2', 16, 16, (0, 0, 0, 150)),
    ('combo/LJWZ', 40, 16, (255, 200, 60, 255)),
    # frames and arrows (loading step 4)
    ('border_lu', 6, 6, (200, 180, 120, 255)),
    ('border_lb', 6, 6, (200, 180, 120, 255)),
    ('border_ru', 6, 6, (200, 180, 120, 255)),
    ('border_rb', 6, 6, (200, 180, 120, 255)),
    ('arrow', 7, 9, (255, 230, 120, 255)),
    ('arrow_down', 9, 7, (255, 230, 120, 255)),
    # UI cursor and scroll bar
    ('myarrow', 8, 12, (255, 230, 120, 255)),
    ('scrollbar', 6, 12, (160, 140, 100, 255)),
]


def png(width, height, rgba):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\0' + bytes(rgba) * width
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9))
            + chunk(b'IEND', b''))


def midi(ticks):
    """One track of the given length in ticks (96 a beat, 120 beats a minute) with no note."""
    def var(n):
        out = [n & 0x7f]
        while n > 0x7f:
            n >>= 7
            out.insert(0, (n & 0x7f) | 0x80)
        return bytes(out)
    track = var(ticks) + b'\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def wav(samples):
    """8 kHz, 8-bit mono silence."""
    data = b'\x80' * samples
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE'
            + b'fmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', len(data)) + data)


# name under bin/, contents: the splash jingle and the music tracks SoundPlayer plays
# (sound/<id>.mid; 0 is the menu music)
SOUNDS = [
    ('gplus/sound1.mid', midi(96 * 4)),
    ('gplus/sound1.wav', wav(4000)),
    ('sound/0.mid', midi(96 * 16)),
]


def write(name, data):
    path = os.path.join(ROOT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    for name, w, h, colour in IMAGES:
        write(name + '.png', png(w, h, colour))
    for name, data in SOUNDS:
        write(name, data)
    print('%d images, %d sounds in %s' % (len(IMAGES), len(SOUNDS), os.path.normpath(ROOT)))
