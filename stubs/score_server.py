#!/usr/bin/env python3
"""Stand-in for the game's online score server, which can't be had here.

Start: python3 stubs/score_server.py [PORT]   (default 8765, the port res/values/scoring.xml names)
POST /upload   form field request={application, path, nickname, score, comment} -> stores it, {"result":"ok"}
POST /top      form field request={application, path, top_size, sort_order[, nickname, score]}
               -> {"result":"ok","top":[...]} sorted by sort_order ("asc"/"desc"), cut to top_size,
                  plus "requested_record"/"requested_place" (1-based) when nickname and score name a stored record.
Scores are kept in memory per application and path while the server runs. Replies are one line of JSON.
"""
import json, sys, time
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs

scores = {}  # (application, path) -> list of records in arrival order


def upload(req):
    rec = {'nickname': str(req['nickname']), 'date': time.strftime('%Y-%m-%d %H:%M'),
           'score': int(req['score']), 'comment': str(req.get('comment', ''))}
    scores.setdefault((req['application'], req['path']), []).append(rec)
    return {'result': 'ok'}


def top(req):
    order = req['sort_order'].lower()
    if order not in ('asc', 'desc'):
        raise ValueError('sort_order must be asc or desc')
    # sorted() is stable, so equal scores keep arrival order (earlier first)
    ranked = sorted(scores.get((req['application'], req['path']), []),
                    key=lambda r: r['score'], reverse=order == 'desc')
    reply = {'result': 'ok', 'top': ranked[:int(req['top_size'])]}
    if 'nickname' in req and 'score' in req:
        for place, rec in enumerate(ranked, 1):
            if rec['nickname'] == req['nickname'] and rec['score'] == int(req['score']):
                reply['requested_record'], reply['requested_place'] = rec, place
                break
    return reply


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        action = {'/upload': upload, '/top': top}.get(self.path)
        try:
            body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
            reply = action(json.loads(parse_qs(body)['request'][0]))
        except Exception as e:  # unknown path, missing field, bad JSON
            reply = {'result': 'error', 'message': '%s: %s' % (type(e).__name__, e)}
        data = (json.dumps(reply) + '\n').encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = HTTPServer(('127.0.0.1', port), Handler)
    print('score server on 127.0.0.1:%d' % port, flush=True)
    server.serve_forever()
