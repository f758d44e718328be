#!/usr/bin/env python3
"""Stand-in for a CicloSport cycle computer (HAC4, HAC4Pro, HAC4000, HAC5, CM4XXM) on its serial
cable, as the Data Manager reads it (cdm.DataManager "sync" -> rxtx.ReadCCDevice -> rxtx.ComControl,
parsed by device.CCDeviceHandler and device.CCDevice*), and writer of the .dat dump of such a
device (Data Manager "open" -> .dat).

The device's memory image is built from the tours given to it, in the layout the program parses:
"AFRO" header, settings words (wheel, weights, pulse limits, totals, last tour date, memory
pointers) and the ring memory of 8-word blocks (AA start, BB first data, plain data, CC last
partial data, DD end; each data word holds distance, altitude and pulse increments).
HAC4 and CM4XXM send 4 hex digits per word, HAC4Pro/HAC4000 and HAC5 little-endian words.

Serve:   python3 stubs/cyclecomputer.py --device HAC5 --tours tours.csv serve [--port /dev/ttyUSB90] [--once]
         makes a pseudo-terminal, links it as PORT (a /dev/tty... name: needs root), waits for the
         program's request byte 0xD8 and answers with the memory image; prints "ready PORT ...",
         then "request" and "sent N bytes" for each transfer. --once: end after one transfer.
Dump:    python3 stubs/cyclecomputer.py --device HAC4 --tours tours.csv dump --out HAC4.dat
Tours:   --tours FILE (CSV with a header line) and/or --tour LINE (repeatable, columns in this order):
           date,time,minutes,km,start_alt,climb,start_pulse,pulse,cadence,temp,mode
         date YYYY-MM-DD, time HH:MM, minutes of recording, km, start altitude m, climb m (up in the
         first half, down in the second), start pulse and pulse bpm, cadence rpm, temperature C,
         mode (HAC4/CM4XXM: Bike1 Bike2 Bike Run Ski Ski/Bike; HAC4Pro: Bike1 Bike2 Run Ski;
         HAC5: Bike1 Bike2 RDS Alpine Run). Only date, time, minutes and km are required.
         The year of a tour is the program's guess (from the last tour date; for a HAC5 read over
         the cable: today), so give tours of the last 12 months.
Device:  --wheel MM --weight KG --bike-weight KG --age N --home-alt M --pulse-limits UP,LOW
         --odo KM (before the first tour) --interval S (HAC4Pro/HAC5: 2, 5, 10, 20; HAC4/CM4XXM: 20)
Setting: Settings > Device: device (ccDevName) and serial port (ccDevSerialPort) = PORT
         (dalvatec.ini [Settings]). nrjavaserial finds /dev/ttyUSBn, /dev/ttySn, /dev/ttyACMn by
         itself; for other names start the program with -Dgnu.io.rxtx.SerialPorts=PORT.
"""
import argparse
import csv
import datetime
import fcntl
import os
import select
import signal
import struct
import sys
import termios
import time
import tty

COLUMNS = ['date', 'time', 'minutes', 'km', 'start_alt', 'climb', 'start_pulse', 'pulse',
           'cadence', 'temp', 'mode']

# kind, first tour word, end of tour memory, words sent, default interval
DEVICES = {
    'HAC4':    dict(kind='ascii', start=0x99, end=16385, words=16386, interval=20, pulse=2,
                    id=0xB735, modes={'Run': 0x0e, 'Bike2': 0x2e, 'Bike1': 0x3e, 'Ski': 0x91,
                                      'Bike': 0xA1, 'Ski/Bike': 0xB1}),
    'CM4XXM':  dict(kind='ascii', start=0x99, end=16385, words=16386, interval=20, pulse=0,
                    id=0xB723, modes={'Run': 0x0e, 'Bike2': 0x2e, 'Bike1': 0x3e, 'Ski': 0x91,
                                      'Bike': 0xA1, 'Ski/Bike': 0xB1}),
    'HAC4Pro': dict(kind='pro', start=0xA0, end=0x8000, words=32840, interval=10, pulse=2,
                    id=0xC831, modes={'Run': 1, 'Bike2': 2, 'Bike1': 3, 'Ski': 4}),
    'HAC5':    dict(kind='hac5', start=0x400, end=0x8000, words=32768, interval=10, pulse=1,
                    id=0x4F42, modes={'Bike1': 0, 'Bike2': 1, 'RDS': 2, 'Alpine': 3, 'Run': 4}),
}
DEVICES['HAC4000'] = DEVICES['HAC4Pro']
INTERVAL_CODES = {2: 0, 5: 1, 10: 2, 20: 3}


def bcd(n):
    return int(str(n), 16)


def alt_value(code):
    """the altitude step of a 6 bit code as the device classes decode it"""
    s = code - 64 if code & 0x20 else code
    if s > 16:
        s = 16 + (s - 16) * 7
    if s < -16:
        s = -16 + (s + 16) * 7
    return s


ALT_CODES = sorted((alt_value(c), c) for c in range(64))


class Tour:
    def __init__(self, row, home_alt):
        def num(key, default):
            v = (row.get(key) or '').strip()
            return float(v) if v else default
        self.start = datetime.datetime.strptime(row['date'].strip() + ' ' + row['time'].strip(), '%Y-%m-%d %H:%M')
        self.seconds = int(round(num('minutes', 0) * 60))
        self.meters = int(round(num('km', 0) * 1000))
        self.start_alt = int(num('start_alt', home_alt))
        self.climb = int(num('climb', 0))
        self.pulse = int(num('pulse', 0))
        self.start_pulse = int(num('start_pulse', self.pulse))
        self.cadence = int(num('cadence', 0))
        self.temp = int(num('temp', 20))
        self.mode = (row.get('mode') or '').strip() or 'Bike1'


def read_tours(args):
    rows = []
    if args.tours:
        with open(args.tours, newline='') as f:
            rows += [r for r in csv.DictReader(l for l in f if l.strip() and not l.startswith('#'))]
    for line in args.tour or []:
        rows.append(dict(zip(COLUMNS, next(csv.reader([line])))))
    if not rows:
        sys.exit('cyclecomputer: no tours given (--tours FILE or --tour LINE)')
    return sorted((Tour(r, args.home_alt) for r in rows), key=lambda t: t.start)


def records(tour, dev, interval):
    """the tour's recording intervals: (seconds, data word) each"""
    full, rest = divmod(tour.seconds, interval)
    lengths = [interval] * full + ([rest] if rest else [])
    if len(lengths) < 7:                       # BB block of 6 plus at least one in the CC block
        lengths = [interval] * 7
    total = sum(lengths)
    out, t, dist, alt, pulse = [], 0, 0, 0, tour.start_pulse
    for length in lengths:
        t += length
        d = int(round(tour.meters * t / total / 10.0)) * 10 - dist
        if not 0 <= d <= 630:
            sys.exit('cyclecomputer: %s: more than 630 m in one interval' % tour.start)
        dist += d
        half = total / 2.0
        want = tour.climb * (t / half if t <= half else (total - t) / half) - alt
        step, acode = min(ALT_CODES, key=lambda vc: abs(vc[0] - want))
        alt += step
        nib = 0
        if dev['pulse']:
            nib = max(-8, min(7, int(round((tour.pulse - pulse) / float(dev['pulse'])))))
            pulse += nib * dev['pulse']
        out.append((length, ((nib & 0xF) << 12) | (acode << 6) | (d // 10)))
    return out


def build(args):
    """the memory image of the device with the tours, as the device sends it"""
    dev = DEVICES[args.device]
    kind = dev['kind']
    interval = 20 if kind == 'ascii' else (args.interval or dev['interval'])
    if interval not in INTERVAL_CODES:
        sys.exit('cyclecomputer: interval must be 2, 5, 10 or 20 s')
    tours = read_tours(args)
    w = [0] * dev['words']
    cell = dev['start']
    odo = float(args.odo)
    gain = loss = max_alt = seconds = 0
    last_cc = last_dd = cell

    def block(words):
        nonlocal cell
        if cell + 8 > dev['end']:
            sys.exit('cyclecomputer: the tours do not fit into the memory')
        w[cell:cell + len(words)] = words
        cell += 8

    for tour in tours:
        if tour.mode not in dev['modes']:
            sys.exit('cyclecomputer: %s has no mode %s' % (args.device, tour.mode))
        mode = dev['modes'][tour.mode]
        s = tour.start
        if kind == 'ascii':
            head = (mode << 8) | 0xAA
        else:
            head = (mode << 12) | (INTERVAL_CODES[interval] << 8) | 0xAA
        if kind == 'hac5':
            tm, dt = (s.hour << 8) | s.minute, (s.month << 8) | s.day
        else:
            tm, dt = (bcd(s.hour) << 8) | bcd(s.minute), (bcd(s.month) << 8) | bcd(s.day)
        km = int(odo)
        block([head, 0, tm, dt, km & 0xFFFF, km >> 16, tour.start_alt & 0xFFFF, tour.start_pulse])
        recs = records(tour, dev, interval)
        last = (len(recs) - 6) % 6 or 6
        groups = [recs[:6]] + [recs[i:i + 6] for i in range(6, len(recs) - last, 6)] + [recs[-last:]]
        temp = (tour.temp & 0xFF) << 8
        for i, g in enumerate(groups):
            tag, mark = (0xBB if i == 0 else 0x00), (0xFF if kind == 'hac5' else 0)
            w1 = (mark << 8) | (tour.cadence & 0xFF)
            if i == len(groups) - 1:
                tag, last_cc = 0xCC, cell
                balance = (len(g) - 1) * interval + g[-1][0] % interval
                w1 = (mark << 8) | balance if kind == 'hac5' else (balance << 8) | (tour.cadence & 0xFF)
            block([temp | tag, w1] + [r[1] for r in g])
        last_dd = cell
        block([0xDD])
        odo += tour.meters / 1000.0
        seconds += sum(r[0] for r in recs)
        gain, loss = gain + tour.climb, loss + tour.climb
        max_alt = max(max_alt, tour.start_alt + tour.climb)
    free = cell if cell < dev['end'] else dev['start']
    last = tours[-1].start
    km, hours = int(odo), seconds // 3600
    mins, secs = seconds // 60 % 60, seconds % 60
    up, low = args.pulse_limits

    if kind == 'ascii' and args.device == 'HAC4':
        w[0x81] = dev['id']
        w[0x82:0x89] = [args.wheel, args.weight, args.home_alt, up, low, up - 10, low - 10]
        w[0x89] = w[0x8A] = 64000                                  # no countdowns
        w[0x8C], w[0x8D] = km >> 16, km & 0xFFFF
        w[0x8E] = 2 * (free - 1)
        w[0x8F], w[0x90] = bcd(last.year), (bcd(last.month) << 8) | bcd(last.day)
        w[0x91], w[0x92], w[0x93] = gain, loss, max_alt
        w[0x94] = (bcd(hours % 100) << 8) | bcd(hours // 100 % 100)
        w[0x95] = (bcd(secs) << 8) | bcd(mins)
        w[0x96], w[0x97] = 2 * (last_cc - 1), 2 * (last_dd - 1)
    elif kind == 'ascii':                                          # CM4XXM
        w[0x81] = dev['id']
        w[0x82], w[0x83], w[0x85], w[0x86] = args.wheel, args.wheel, args.home_alt, args.weight
        w[0x87], w[0x88] = (bcd(last.month) << 8) | bcd(last.day), bcd(last.year)
        w[0x8B], w[0x8C] = 2 * (free - 1), 2 * (last_dd - 1)
        w[0x8D] = gain
        w[0x93] = km & 0xFFFF
        w[0x95] = (bcd(mins) << 8) | bcd(secs)
        w[0x97] = (bcd(hours % 100) << 8) | bcd(hours // 100 % 100)
    elif kind == 'pro':
        w[0x80] = dev['id']
        w[0x81], w[0x82] = (bcd(last.month) << 8) | bcd(last.day), bcd(last.year)
        w[0x83] = int(round(odo * 100)) % 100                      # tens of metres
        w[0x85], w[0x89] = gain % 10000, gain // 10000
        w[0x8D], w[0x8F] = km // 10000, km % 10000
        w[0x91] = (bcd(mins) << 8) | bcd(secs)
        w[0x93] = (bcd(hours // 100 % 100) << 8) | bcd(hours % 100)
        w[0x95] = 2 * free
        w[0x98], w[0x9C] = loss % 10000, loss // 10000
        w[0x8000], w[0x8003], w[0x8004] = args.home_alt, args.wheel, args.wheel
        w[0x8005], w[0x8006], w[0x8008] = 0x0000, args.bike_weight, args.weight
        w[0x8009], w[0x800A], w[0x800C] = args.age, 5, 55
        w[0x800D:0x8011] = [up, low, up - 10, low - 10]
        w[0x8022] = last_cc
    else:                                                          # HAC5
        w[4], w[5] = 1, 9                                          # firmware 1.09
        w[0x0B], w[0x0C] = (108 - args.age) << 8, args.weight << 8
        w[0x0D] = (5 << 8) | 1                                     # fitness 5, male
        w[0x0E], w[0x0F] = (up << 8) | low, ((up - 10) << 8) | (low - 10)
        w[0x43], w[0x103] = args.wheel, args.wheel
        w[0x1C0], w[0x1C1] = dev['id'], 2 * free
        meters = int(round(odo * 1000))
        w[0x1C2:0x1CC] = [seconds & 0xFFFF, seconds >> 16, meters & 0xFFFF, meters >> 16,
                          gain & 0xFFFF, gain >> 16, loss & 0xFFFF, loss >> 16, 0, 0]
        w[0x1CC:0x1E0] = [0xFFFF] * 20                             # nothing in Bike2 and RDS

    if kind == 'ascii':
        w[16385] = sum(w[1:16385]) & 0xFFFF
        return b'AFRO\x00' + b''.join(b'%04X\r' % v for v in w[1:])
    body = b''.join(bytes((v & 0xFF, v >> 8)) for v in w)
    if kind == 'pro':
        return b'AFRO\x02\x00' + body + b'%04X\r' % (sum(w) & 0xFFFF)
    s = sum(w) & 0xFFFF
    return b'AFRO\x03\x00' + body + bytes((s & 0xFF, s >> 8))


def serve(args, image):
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.islink(args.port):
        os.unlink(args.port)
    os.symlink(os.ttyname(slave), args.port)

    def stop(*_):
        if os.path.islink(args.port):
            os.unlink(args.port)
        sys.exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print('ready %s %s %d bytes' % (args.port, args.device, len(image)), flush=True)
    try:
        while True:
            if 0xD8 not in os.read(master, 1024):
                continue
            print('request', flush=True)
            view = memoryview(image)
            while view:
                view = view[os.write(master, view[:4096]):]
            while struct.unpack('i', fcntl.ioctl(slave, termios.FIONREAD, b'\0\0\0\0'))[0]:
                time.sleep(0.05)                                   # until the program has read it all
            print('sent %d bytes' % len(image), flush=True)
            while select.select([master], [], [], 0.3)[0]:      # repeated requests sent meanwhile
                os.read(master, 1024)
            if args.once:
                break
    finally:
        stop()


def main():
    p = argparse.ArgumentParser(description='stand-in for a CicloSport cycle computer')
    p.add_argument('--device', required=True, choices=sorted(DEVICES))
    p.add_argument('--tours', help='CSV file of tours (header line with the column names)')
    p.add_argument('--tour', action='append', help='one tour: ' + ','.join(COLUMNS))
    p.add_argument('--interval', type=int, help='recording interval s (HAC4Pro/HAC5: 2, 5, 10, 20)')
    p.add_argument('--wheel', type=int, default=2105, help='wheel perimeter mm')
    p.add_argument('--weight', type=int, default=75, help='biker weight kg')
    p.add_argument('--bike-weight', type=int, default=10, help='bike weight kg (HAC4Pro)')
    p.add_argument('--age', type=int, default=40)
    p.add_argument('--home-alt', type=int, default=120, help='home altitude m')
    p.add_argument('--pulse-limits', type=lambda s: [int(x) for x in s.split(',')], default=[165, 125],
                   help='upper,lower pulse limit')
    p.add_argument('--odo', type=float, default=1000, help='odometer km before the first tour')
    sub = p.add_subparsers(dest='cmd', required=True)
    s = sub.add_parser('serve')
    s.add_argument('--port', default='/dev/ttyUSB90')
    s.add_argument('--once', action='store_true', help='end after one transfer')
    d = sub.add_parser('dump')
    d.add_argument('--out', required=True)
    args = p.parse_args()
    image = build(args)
    if args.cmd == 'dump':
        with open(args.out, 'wb') as f:
            f.write(image)
        if args.device == 'HAC5':                 # the program takes the year from the file's date
            t = read_tours(args)[-1].start.timestamp()
            os.utime(args.out, (t, t))
        print('wrote %s (%d bytes)' % (args.out, len(image)))
    else:
        serve(args, image)


if __name__ == '__main__':
    main()
