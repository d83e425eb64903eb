#!/usr/bin/env python3
"""Writes the item, skill and flyer data: src/main/resources/bin/{asset,content,gamedata,flyer}.bin.
Formats as the loaders' class comments state (ItemStats, AssetTable, ContentTable, GameData,
FlyerData): big-endian shorts; a table is a row count, then per row a length and the values;
texts are the same with Java writeUTF strings."""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'bin')


def table(rows):
    b = struct.pack('>h', len(rows))
    for r in rows:
        b += struct.pack('>h', len(r)) + b''.join(struct.pack('>h', v) for v in r)
    return b


def texts(rows):
    b = struct.pack('>h', len(rows))
    for r in rows:
        b += struct.pack('>h', len(r))
        for s in r:
            u = s.encode('utf-8')
            b += struct.pack('>H', len(u)) + u
    return b


def shorts(a):
    return struct.pack('>h', len(a)) + b''.join(struct.pack('>h', v) for v in a)


# name, description, link/gem kind, id, category, slot, buy, sell, craft cost, level, rate,
# {stat index: value} (0 hp heal, 1 mp heal, 2 max hp, 3 max mp, 4..7 and 10 combat stats)
ITEMS = [
    ('铁剑', '普通的铁剑', 13, 15, 0, 0, 100, 50, 0, 1, 0, {4: 5}),
    ('青锋剑', '锋利的长剑', 13, 18, 0, 0, 300, 150, 0, 3, 0, {4: 12, 7: 2}),
    ('皮甲', '结实的皮甲', 0, 40, 0, 1, 120, 60, 0, 1, 0, {5: 4, 2: 20}),
    ('玉佩', '温润的玉佩', 0, 41, 0, 2, 150, 75, 0, 1, 0, {3: 20, 6: 2}),
    ('布靴', '轻便的布靴', 0, 42, 0, 4, 80, 40, 0, 1, 0, {10: 2}),
    ('铁盔', '坚固的铁盔', 0, 43, 0, 3, 200, 100, 0, 2, 0, {5: 3}),
    ('金疮药', '恢复80点生命', 0, 60, 1, -1, 20, 10, 0, 0, 0, {0: 80}),
    ('回气丹', '恢复50点法力', 0, 61, 1, -1, 30, 15, 0, 0, 0, {1: 50}),
    ('铁矿石', '打造用的材料', 0, 70, 3, -1, 10, 5, 0, 0, 0, {}),
    ('兽皮', '打造用的材料', 0, 71, 3, -1, 15, 7, 0, 0, 0, {}),
    ('强化石', '强化装备,攻击+2', 0, 80, 4, -1, 50, 25, 0, 0, 70, {4: 2}),
    ('红宝石', '镶嵌武器,攻击+4', 1, 81, 4, 0, 120, 60, 0, 0, 50, {4: 4}),
    ('铁盔图谱', '打造铁盔', 0, 90, 5, -1, 60, 30, 40, 0, 0, {}),
    ('战马', '骑乘的战马', 13, 50, 0, -1, 0, 0, 0, 99, 0, {}),
]
RECIPES = {12: [8, 2, 9, 1, 0, 0, 0, 0, 2, 5]}
SHOPS = [[0, 1, 2, 3, 4], [6, 7], [8, 9], [10, 11], [12]]
SHOP_NAMES = [['铁匠', '武器防具店'], ['郎中', '药铺'], ['货郎', '杂货铺'], ['玉匠', '宝石铺'], ['工匠', '图谱铺']]
# names rows 0..7: skill classes; row 8: the boss
NAMES = [['旋风斩', '挥刀横扫周围敌人'], ['烈焰刀', '带火的重斩'], ['雷霆击', '召雷轰击周围'],
         ['疾风步', '快速突进'], ['刚体', '被动:攻击提升'], ['铁壁', '被动:防御提升'],
         ['强身', '被动:生命上限提升'], ['凝神', '被动:法力上限提升'], ['黑风寨主', '山寨的首领']]
# id, type, max level, mp, power, passive stat, passive amount, names row, cooldown frames
SKILLS = [[1, 0, 5, 10, 20, 0, 0, 0, 90], [2, 0, 5, 15, 30, 0, 0, 1, 120],
          [3, 0, 5, 20, 40, 0, 0, 2, 150], [4, 1, 5, 8, 10, 0, 0, 3, 60],
          [5, 2, 5, 0, 0, 5, 2, 4, 30], [6, 2, 5, 0, 0, 6, 2, 5, 30],
          [7, 2, 5, 0, 0, 2, 20, 6, 30], [8, 2, 5, 0, 0, 4, 10, 7, 30]]
KITS = [[0, 1, 2, 1, 6, 3, 7, 1, 8, 2, 9, 1, 10, 1, 11, 1, 12, 1]]

rows, values, recipes, item_texts = [], [], [], []
for i, (name, desc, link, iid, cat, slot, buy, sell, cost, lvl, rate, st) in enumerate(ITEMS):
    rows.append([link, iid, cat, slot, buy, sell, cost, lvl, 0, 0, 0, rate])
    values.append([i] + [st.get(k, 0) for k in range(11)])
    recipes.append(RECIPES.get(i, []))
    item_texts.append([name, desc])

os.makedirs(OUT, exist_ok=True)
with open(os.path.join(OUT, 'asset.bin'), 'wb') as f:
    f.write(table(rows) + table(values) + table(recipes) + table(SHOPS))
with open(os.path.join(OUT, 'content.bin'), 'wb') as f:
    f.write(texts(SHOP_NAMES) + texts(item_texts))
with open(os.path.join(OUT, 'gamedata.bin'), 'wb') as f:
    f.write(texts(NAMES) + table(SKILLS) + table(KITS))
# one flyer: animation 36, action 0, 6 px a frame, 10 damage; no follow-up (-1)
with open(os.path.join(OUT, 'flyer.bin'), 'wb') as f:
    f.write(shorts([36, 0, 6, 10]) + shorts([0]) + shorts([0]) + shorts([0]) + shorts([-1]))
