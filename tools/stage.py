#!/usr/bin/env python3
"""Writes the stage and task data: src/main/resources/bin/stage.bin and bin/task.bin. Formats: see
the class comments of game.data.Resources and engine.core.task.TaskTable."""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')

def utf(s):
    b = s.encode('utf-8')  # the texts hold no NUL and no characters outside the BMP
    return struct.pack('>H', len(b)) + b

# class node -> class type: 0 hero, 1 talking NPC, 71 shop NPC, 3 monster, 52 boss, 2 warp,
# 6 track trigger, 7 save point
CLASS_TYPES = [0, 1, 71, 3, 52, 2, 6, 7]
HERO, NPC, SHOP, MONSTER, BOSS, WARP, TRIGGER, SAVE = range(8)
# animation ids: 0 hero, 1 NPC, 2 monster, 3 boss, 4 boss portrait, 5 effects, 6 devices, 37 HUD
ANIMS = [0, 1, 2, 3, 4, 5, 6, 37]
NODE_ANIM = {HERO: 0, NPC: 1, SHOP: 1, MONSTER: 2, BOSS: 3, WARP: 6, TRIGGER: 6, SAVE: 6}
DRAWN, ALWAYS, SAVED = 0x8, 0x4, 0x10
RECORD = 18

def actor(node, x, y, flags=DRAWN, box=(-30, -40, 30, 30), hp=0, atk=0, dfn=0, name=0, direction=0, p=(-1, -1, -1)):
    """One record: node, name, flags, state, hp, attack, defence, direction, x, y, bounds, animation, 3 values."""
    r = [node, name, flags, 0, hp, atk, dfn, direction, x, y,
         x + box[0], y + box[1], x + box[2], y + box[3], NODE_ANIM[node]] + list(p)
    assert len(r) == RECORD
    return r

def monster(x, y, flags=DRAWN):
    return actor(MONSTER, x, y, flags=flags, hp=40, atk=9, dfn=2, box=(-60, -60, 60, 60), p=(40, 0, 0))

STAGES = [
    dict(actors=[
        actor(HERO, 100, 260, flags=ALWAYS | DRAWN),
        actor(NPC, 180, 230, p=(0, 1, -1)),                          # gives task 0, then task 1
        actor(SHOP, 260, 200, p=(0, -1, -1)),                        # shop 0
        actor(SAVE, 330, 290, box=(-20, -20, 20, 20)),
        # always active, so a kill is kept over the way to stage 1 and back (GameCanvas.saveActorStates)
        monster(480, 250, ALWAYS | DRAWN | SAVED), monster(560, 300, ALWAYS | DRAWN | SAVED),
        monster(620, 220, ALWAYS | DRAWN | SAVED),
        actor(BOSS, 880, 260, flags=DRAWN | SAVED, hp=300, atk=14, dfn=4, name=8, box=(-80, -80, 80, 80),
              p=(200, 0, 0)),
        actor(TRIGGER, 390, 256, flags=SAVED, box=(-8, -60, 8, 60), p=(0, 0, -1)),   # camera mode 0, track 0
        actor(WARP, 1000, 256, direction=3, name=3, box=(-15, -36, 15, 34), p=(1, 60, 256)),
    ],
        # track 0: the NPC (actor 1) runs to the trigger, looks around and walks back; keys {frame, x, y, action}
        tracks=[(64, [(1, [(0, 180, 230, 7), (28, 350, 250, 2), (34, 350, 250, 6), (60, 180, 230, 0)])])],
        banners=['青石村']),
    dict(actors=[
        actor(HERO, 60, 256, flags=ALWAYS | DRAWN),
        monster(300, 200), monster(400, 330),
        actor(NPC, 380, 120),
        actor(WARP, 18, 256, name=2, box=(-13, -36, 12, 34), p=(0, 960, 256)),
    ], tracks=[], banners=['幽暗森林']),
]

# tasks: kind (0 main, 1 side), type (2: progress restarts on stage entry), goal class node, goal count,
# name, info; then per stage: (task, name, description, reward gold)
TASKS = [(0, 1, MONSTER, 3, '讨伐妖兽', '消灭村外的三只妖兽'),
         (1, 2, BOSS, 1, '击败妖王', '一次进入中击败村东的妖王')]
STAGE_TASKS = [[(0, '讨伐妖兽', '村外妖兽横行，请帮我们消灭三只！', 200),
                (1, '击败妖王', '村东的妖王最为凶恶，若能一口气击败它，必有重谢。', 500)],
               []]

def stage_bin():
    head = struct.pack('>B', len(STAGES))
    for s in STAGES:
        head += struct.pack('>B', len(ANIMS)) + bytes(ANIMS)
    head += struct.pack('>H', len(CLASS_TYPES)) + b''.join(struct.pack('>h', t) for t in CLASS_TYPES)
    head += struct.pack('>H', RECORD)
    blocks = []
    for s in STAGES:
        b = struct.pack('>H', len(s['actors']))
        b += b''.join(struct.pack('>h', v) for a in s['actors'] for v in a)
        b += struct.pack('>B', len(s['tracks']))
        for length, members in s['tracks']:
            b += struct.pack('>hB', length, len(members))
            for index, keys in members:
                b += struct.pack('>hB', index, len(keys)) + b''.join(struct.pack('>hhhh', *k) for k in keys)
        b += struct.pack('>B', len(s['banners'])) + b''.join(utf(t) for t in s['banners'])
        blocks.append(b)
    offset = len(head) + 4 * len(blocks)
    for b in blocks:
        head += struct.pack('>i', offset)
        offset += len(b)
    return head + b''.join(blocks)

def task_bin():
    b = struct.pack('>H', len(TASKS))
    for kind, type_, node, count, name, info in TASKS:
        b += struct.pack('>bbhh', kind, type_, node, count) + utf(name) + utf(info)
    b += struct.pack('>H', len(CLASS_TYPES))
    b += struct.pack('>H', len(STAGE_TASKS))
    for entries in STAGE_TASKS:
        b += struct.pack('>H', len(entries))
        for task, name, description, reward in entries:
            b += struct.pack('>h', task) + utf(name) + utf(description) + struct.pack('>i', reward)
    return b

if __name__ == '__main__':
    with open(os.path.join(OUT, 'stage.bin'), 'wb') as f:
        f.write(stage_bin())
    with open(os.path.join(OUT, 'task.bin'), 'wb') as f:
        f.write(task_bin())
