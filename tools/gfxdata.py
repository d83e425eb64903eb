#!/usr/bin/env python3
"""Writes the GFX data: src/main/resources/bin/animation.bin, bin/map.bin and the sheet pictures
bin/anim/s0..s7.png (blank single-colour placeholders). Formats: see the class comments of
engine.core.gfx.anim.AnimationData and engine.core.graphics.map.MapLoader."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')
ACTIONS = 42

def png(path, w, h, rgb):
    row = b'\0' + bytes(rgb) * w
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)

# sheet: (image size, colour, frame rects x, y, w, h)
SHEETS = [
    # 0 hero: bodies 0, 2, 3; weapon part 1; weapon looks 8..13 (Hero.animPoses swaps frame 1)
    ((24, 40), (48, 80, 208), [(0, 0, 24, 40), (0, 0, 4, 20), (0, 0, 24, 38), (0, 0, 24, 36)] + [(0, 0, 24, 40)] * 4
                              + [(0, 0, 4 + k, 20 + 2 * k) for k in range(6)]),
    ((24, 40), (48, 160, 80), [(0, 0, 24, 40), (0, 0, 24, 38), (0, 0, 24, 40), (0, 0, 24, 36)]),    # 1 npc
    ((28, 32), (192, 48, 48), [(0, 0, 28, 32), (0, 0, 28, 30), (0, 0, 28, 32), (0, 0, 28, 28)]),    # 2 monster
    ((48, 56), (128, 48, 160), [(0, 0, 48, 56), (0, 0, 48, 54), (0, 0, 48, 56), (0, 0, 48, 52), (0, 0, 16, 16)]),  # 3 boss
    ((32, 32), (240, 208, 64), [(0, 0, 32, 32), (0, 0, 24, 24), (0, 0, 16, 16), (0, 0, 8, 8)]),     # 4 effect
    ((320, 40), (48, 48, 64), [(0, 0, 320, 40), (0, 0, 130, 26)]),                                   # 5 hud
    ((160, 64), (80, 96, 128), [(0, 0, 160, 24), (0, 0, 64, 64), (0, 0, 16, 16), (0, 0, 32, 32)]),   # 6 ui
    ((16, 16), (208, 128, 48), [(0, 0, 16, 16)]),                                                    # 7 icons
]

def part(sheet, frame, dx, dy, transform=0):
    return (sheet, frame, dx, dy, transform)

def actor(sheet):
    w, h = SHEETS[sheet][2][0][2], SHEETS[sheet][2][0][3]
    frames = [[part(sheet, k, -w // 2, -h)] for k in range(4)]
    actions = [[(a % 4, 4), ((a + 1) % 4, 4)] for a in range(ACTIONS)]
    return frames, actions

def hero():
    frames = [[part(0, body, -12, -40), part(0, 1, 12, -32)] for body in (0, 2, 0, 3)]
    return frames, actor(0)[1]

def portrait():
    return [[part(3, 4, -8, -8)]], [[(0, 8)] for a in range(ACTIONS)]

def device():
    return [[part(4, k, -16 + 4 * k, -32 + 8 * k)] for k in range(2)], [[(0, 6), (1, 6)] for a in range(ACTIONS)]

def effect():
    frames = [[part(4, k, -16 + 4 * k, -16 + 4 * k)] for k in range(4)]
    return frames, [[(0, 2), (1, 2), (2, 2), (3, 2)] for a in range(ACTIONS)]

def ui():
    # top-left anchored; action a shows frame a % 4; action 4 (menu header intro, played once) runs all four
    actions = [[(a % 4, 8)] for a in range(ACTIONS)]
    actions[4] = [(0, 3), (1, 3), (2, 3), (3, 3)]
    return [[part(6, k, 0, 0)] for k in range(4)], actions

def icons():
    return [[part(7, 0, 0, 0)]], [[(0, 8)] for a in range(ACTIONS)]

def hud():
    # drawn at (camera x + 160, camera y + 240): bar; bar + task marker; boss frame at the top-left
    # (drawn at the camera corner); rage burst frames above the bar
    frames = [[part(5, 0, -160, -40)],
              [part(5, 0, -160, -40), part(4, 3, 140, -36)],
              [part(5, 1, 2, 2)],
              [part(4, 3, -4, -64)], [part(4, 2, -8, -68)], [part(4, 0, -16, -76)]]
    actions = [[(0, 8)], [(1, 6), (0, 6)], [(1, 12)], [(2, 8)],
               [(3, 2), (4, 2), (5, 2)],           # 4: rage burst, played once
               [(5, 4), (4, 4)]]                   # 5: rage loop
    return frames, actions + [[(0, 8)]] * (ACTIONS - len(actions))

# animation id -> content (ids 0..39); other ids are actors over sheets 0..3 by id % 4.
# Roles: 0 hero, 1 NPC, 2 monster, 3 boss, 4 boss portrait, 5 skill/hit effect, 6 stage devices; 37 HUD.
# UI: 0 hero preview, 25 item icons, 38 system-screen frames, 39 menu-scene frames and overlays.
KINDS = {0: hero, 4: portrait, 5: effect, 6: device, 25: icons, 37: hud, 38: ui, 39: ui}

def anim_record(frames, actions):
    b = struct.pack('>B', len(frames))
    for f in frames:
        b += struct.pack('>B', len(f))
        for s, k, dx, dy, t in f:
            b += struct.pack('>BBhhB', s, k, dx, dy, t)
    b += struct.pack('>B', len(actions))
    for a in actions:
        b += struct.pack('>B', len(a))
        for frame, ticks in a:
            b += struct.pack('>BB', frame, ticks)
    return b

def animation_bin():
    b = struct.pack('>B', len(SHEETS))
    for i, (size, colour, rects) in enumerate(SHEETS):
        b += struct.pack('>H', len('anim/s%d' % i)) + ('anim/s%d' % i).encode()
        b += struct.pack('>B', len(rects))
        for r in rects:
            b += struct.pack('>hhhh', *r)
    b += struct.pack('>B', 40)
    for i in range(40):
        rec = anim_record(*(KINDS[i]() if i in KINDS else actor(i % 4)))
        b += struct.pack('>H', len(rec)) + rec
    return b

# stages: (width, height, tile size, weather, colours, painter(col, row) -> colour index)
def stage0(c, r):
    if r == 0 or c == 0 or r == 15 or c == 31: return 3        # rock border
    if r in (7, 8): return 1                                    # path across the stage
    if 20 <= c <= 24 and 2 <= r <= 4: return 2                  # pond
    return 0

def stage1(c, r):
    if r == 0 or c == 0 or r == 15 or c == 23: return 3
    if c in (11, 12) or r == 8: return 1
    return 0

STAGES = [(1024, 512, 32, 0, [0x4a8a3a, 0xb09060, 0x3060a0, 0x707070], stage0),
          (768, 512, 32, 1, [0x3a5a4a, 0x8a8070, 0x304070, 0x505058], stage1)]

def map_bin():
    b = struct.pack('>B', len(STAGES))
    for w, h, ts, weather, colours, paint in STAGES:
        assert (w // 256) * (h // 256) <= 64
        rec = struct.pack('>hhBBB', w, h, ts, weather, len(colours))
        rec += b''.join(struct.pack('>i', c) for c in colours)
        rec += bytes(paint(c, r) for r in range(h // ts) for c in range(w // ts))
        b += struct.pack('>H', len(rec)) + rec
    return b

if __name__ == '__main__':
    os.makedirs(os.path.join(OUT, 'anim'), exist_ok=True)
    for i, (size, colour, rects) in enumerate(SHEETS):
        png(os.path.join(OUT, 'anim', 's%d.png' % i), size[0], size[1], colour)
    with open(os.path.join(OUT, 'animation.bin'), 'wb') as f:
        f.write(animation_bin())
    with open(os.path.join(OUT, 'map.bin'), 'wb') as f:
        f.write(map_bin())
