// Stand-in push adapter for the local Parse Server: GCM/FCM can't be had here, so
// instead of sending, each push is appended as one JSON line to run/push.jsonl:
// {"data": <the push payload>, "installations": <number of target installations>}.
const fs = require('fs');
const path = require('path');

const LOG = path.join(__dirname, 'run', 'push.jsonl');

class StandInPushAdapter {
  getValidPushTypes() {
    return ['android', 'ios', 'osx', 'tvos', 'web', 'win', 'winphone', 'embedded', 'other'];
  }

  send(body, installations) {
    fs.appendFileSync(LOG, JSON.stringify({ data: body.data, installations: installations.length }) + '\n');
    // One result per installation, as Parse Server's push status tracking expects.
    return Promise.resolve(
      installations.map(device => ({
        device: { deviceType: device.deviceType, deviceToken: device.deviceToken },
        transmitted: true,
      }))
    );
  }
}

module.exports = StandInPushAdapter;
