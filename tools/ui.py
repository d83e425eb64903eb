#!/usr/bin/env python3
"""Writes src/main/resources/bin/ui.bin, the UI definition table (format: engine.core.ui.UIResources).

GROUPS[g][id] = (x, y, w, h, animation, action): screen px, a UI animation id of /bin/animation.bin
(-1 none) and its action. 38 = system-screen frames/tabs, 39 = menu-scene frames and overlays.
"""
import os
import struct

TAB = (0, 0, 320, 20, 38, 0)        # the 6-entry screen-tab bar (actions 0..5)
BG = (0, 20, 320, 220, 38, 6)       # a system screen's panel
BOX = (80, 90, 160, 60, 38, 8)      # a confirm box


def text(x, y, w, h=16):
    return (x, y, w, h, -1, 0)


def cell(x, y, w=26, h=26, action=7):
    return (x, y, w, h, 38, action)


GROUPS = {
    0: {  # EquipScreen
        1: TAB, 2: BG, 3: text(120, 28, 60),
        5: text(120, 60, 60), 6: text(120, 78, 60), 4: text(120, 96, 60), 7: text(120, 114, 60), 8: text(120, 132, 60),
        9: text(190, 28, 120, 14), 10: text(190, 46, 120, 14), 11: text(190, 64, 120, 14),
        12: text(190, 82, 120), 13: text(190, 100, 120),
        14: cell(10, 160), 15: cell(40, 160), 16: cell(70, 160), 17: cell(100, 160), 18: cell(130, 160),
        19: text(10, 28, 100, 120),
    },
    1: {  # ShopPanel
        1: TAB, 2: BG,
        3: cell(10, 30), 10: cell(40, 30), 4: cell(10, 60), 5: cell(40, 60), 6: cell(10, 90), 7: cell(40, 90),
        8: cell(110, 150, 32, 30), 12: text(314, 150, 6, 62), 13: (110, 126, 200, 20, 38, 12),
        14: text(160, 26, 50), 15: text(215, 26, 40), 16: text(160, 44, 50), 17: text(215, 44, 40),
        21: text(160, 62, 50), 18: text(215, 62, 40), 9: text(160, 80, 50), 20: text(215, 80, 40),
        22: text(160, 98, 50), 19: text(215, 98, 40), 11: text(260, 26, 56),
        23: text(70, 28, 76, 88), 24: (100, 90, 120, 50, 38, 8), 25: text(100, 110, 120),
    },
    2: {  # SkillPanel
        16: TAB, 1: BG, 2: text(250, 26, 60), 3: text(200, 50, 110, 100),
        4: cell(10, 30), 8: cell(100, 30), 5: cell(10, 62), 9: cell(100, 62),
        6: cell(10, 94), 10: cell(100, 94), 7: cell(10, 126), 11: cell(100, 126),
        17: text(40, 35, 50), 18: text(130, 35, 50), 19: text(40, 67, 50), 20: text(130, 67, 50),
        21: text(40, 99, 50), 22: text(130, 99, 50), 23: text(40, 131, 50), 24: text(130, 131, 50),
        12: text(40, 180, 26, 26), 13: text(80, 180, 26, 26), 14: text(120, 180, 26, 26), 15: text(160, 180, 26, 26),
    },
    3: {  # geometry HelpScreen (system tab)
        3: TAB, 1: BG, 2: (10, 26, 300, 20, 38, 20),
        6: (60, 56, 100, 22, 38, 13), 5: (60, 84, 100, 22, 38, 13), 8: (170, 84, 100, 22, 38, 13),
        4: (60, 112, 100, 22, 38, 13), 7: (170, 112, 100, 22, 38, 13), 9: (60, 140, 100, 22, 38, 13),
        10: (60, 168, 100, 22, 38, 13),
        12: (40, 84, 16, 22, 38, 9), 14: (150, 84, 16, 22, 38, 9), 11: (40, 112, 16, 22, 38, 9), 13: (150, 112, 16, 22, 38, 9),
        15: text(20, 40, 280, 170), 16: (120, 212, 80, 20, 38, 11), 17: text(120, 214, 80), 18: BOX,
    },
    4: {  # EquipPanel (strengthen / inlay)
        1: TAB, 2: BG, 3: text(314, 130, 6, 86), 4: text(200, 60, 100), 5: text(200, 80, 100), 6: text(250, 26, 60),
        8: cell(20, 130, 30, 28), 9: cell(30, 40, 30, 30), 10: cell(80, 40, 30, 30), 11: (190, 50, 120, 50, 38, 8),
        12: (30, 85, 80, 20, 38, 13), 13: (20, 108, 200, 18, 38, 17),
    },
    5: {  # Forge
        1: TAB, 2: BG, 3: text(250, 26, 60), 4: text(130, 30, 185, 60), 5: text(314, 140, 6, 60), 6: text(130, 92, 80),
        8: cell(20, 140, 32, 30), 9: text(130, 112, 26, 26), 10: text(160, 112, 26, 26), 11: text(190, 112, 26, 26),
        12: text(220, 112, 26, 26), 13: cell(40, 40, 40, 40), 14: (250, 112, 60, 20, 38, 13),
    },
    6: {  # OptionScreen (task list)
        1: BG, 2: text(310, 50, 6, 166), 3: text(20, 50, 280, 22), 4: (60, 24, 200, 20, 38, 17),
    },
    8: {  # Shop
        1: (0, 0, 320, 20, 38, 30), 2: text(250, 24, 60), 3: cell(20, 60, 40, 40), 4: text(300, 60, 6, 126),
        5: text(10, 24, 200, 18), 6: (90, 80, 140, 60, 38, 8), 7: text(90, 95, 140), 8: text(90, 115, 140),
    },
    10: {  # SaveSlotScreen
        1: (10, 16, 300, 20, 38, 35), 2: (20, 40, 280, 70, 38, 7), 3: (20, 120, 280, 70, 38, 7),
        4: text(30, 50, 260, 20), 5: text(30, 130, 260, 20), 6: text(30, 80, 260, 20), 7: text(30, 160, 260, 20),
        8: BOX, 9: BOX, 10: BOX,
    },
    11: {1: (0, 0, 320, 24, 39, 0), 2: text(10, 30, 300, 150), 3: (120, 212, 80, 22, 39, 1), 4: text(120, 214, 80, 20)},
    12: {1: (0, 0, 320, 24, 39, 0), 2: text(10, 40, 300, 160)},
    13: {1: (60, 10, 200, 40, 39, 4), 2: (10, 60, 60, 170, 39, 2), 3: (100, 180, 120, 30, 39, 10)},
    14: {1: (40, 60, 240, 120, 39, 20), 2: (60, 80, 80, 24, 39, 5), 3: (180, 80, 80, 24, 39, 5),
         4: (60, 140, 80, 24, 39, 5), 5: (180, 140, 80, 24, 39, 5)},
    15: {1: (60, 60, 200, 120, 39, 6)},
    16: {1: (0, 0, 320, 240, 39, 7), 15: (0, 0, 320, 240, 39, 3)},
}


def main():
    out = bytearray()
    count = max(GROUPS) + 1
    out += struct.pack('>B', count)
    for g in range(count):
        elements = GROUPS.get(g, {})
        n = max(elements) + 1 if elements else 0
        out += struct.pack('>B', n)
        for i in range(n):
            x, y, w, h, anim, action = elements.get(i, (0, 0, 0, 0, -1, 0))
            out += struct.pack('>hhhhbB', x, y, w, h, anim, action)
    path = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin', 'ui.bin')
    with open(path, 'wb') as f:
        f.write(out)


if __name__ == '__main__':
    main()
